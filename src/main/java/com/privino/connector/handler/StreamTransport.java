/*
 * Serves a file-transfer session over any byte stream; subclasses supply the input, the output and
 * the close. run drives a read-parse-respond loop until the stream ends or stop is called.
 * handleTarget routes each complete ResponseParser packet to a folder listing, a put, a get or a
 * path change, and each of these sets a response type on the PacketWriter before run sends it.
 * State persists across packets: currentDir resolves relative paths, and the open streams plus the
 * swapped chunk buffers carry transfers that span several packets.
 */
package com.privino.connector.handler;

import com.privino.protocol.PacketWriter;
import com.privino.protocol.ResponseParser;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public abstract class StreamTransport implements Runnable {
    ConnectionWorker worker;
    InputStream input;
    OutputStream output;
    PacketWriter writer;
    ResponseParser codec;
    /**
     * The empty string means the filesystem root.
     */
    String currentDir;
    /**
     * outBuffer holds the chunk that the next readChunk call sends, inBuffer receives the next
     * read, and the two swap after every successful read.
     */
    byte[] outBuffer;
    byte[] inBuffer;
    /**
     * Number of bytes in outBuffer waiting to be sent; zero before the first read of a transfer.
     */
    int pendingLength;
    /**
     * Cleared by stop; the loop notices only after its current blocking read returns.
     */
    boolean running;
    boolean enabled;

    public StreamTransport(ConnectionWorker s, boolean enabled) {
        worker = s;
        currentDir = "";
        // The 8000-byte buffers cap the size of each body chunk sent on a get.
        outBuffer = new byte[8000];
        inBuffer = new byte[8000];
        pendingLength = 0;
        this.enabled = enabled;
    }

    /**
     * Only the parent is canonicalized, so the two forms differ only when the last component
     * itself resolves elsewhere; a link in a parent directory does not count.
     */
    public static boolean isSymlink(File file) throws IOException {
        if (file.getParent() != null) {
            File canonDir = file.getParentFile().getCanonicalFile();
            file = new File(canonDir, file.getName());
        }
        return !file.getCanonicalFile().equals(file.getAbsoluteFile());
    }

    protected abstract InputStream openInput() throws IOException;
    protected abstract OutputStream openOutput() throws IOException;
    protected abstract void closeConnection() throws IOException;

    /**
     * For example, with currentDir "/sdcard", "a.txt" becomes "/sdcard/a.txt"; with the empty root
     * it becomes "/a.txt"; "/x" is returned unchanged.
     */
    String resolvePath(CharSequence pathPart) {
        if (pathPart.length() > 0 && pathPart.charAt(0) == '/')
        {
            return pathPart.toString();
        }
        return currentDir + "/" + pathPart;
    }

    /**
     * pathPart opens a new target file; packets without it append to the stream opened earlier. A
     * put with a name but no body renames or deletes instead of writing.
     */
    void receiveFile(CharSequence pathPart, byte[] data)
    {
        try
        {
            byte[] pendingData = codec.getBytes((byte) ResponseParser.BODY);
            if (pathPart != null) {
                if (pendingData == null) {
                    // Content of byte 1, then a length byte, then exactly that many bytes means
                    // rename. For example, {1, 3, 'a', 'b', 'c'} moves "abc" to pathPart; any
                    // other content deletes pathPart.
                    if (data != null && data.length >= 2 && data[0] == 1 && data[1] == data.length - 2) {
                        renameFile(pathPart, new String(data, 2, data[1]));
                    }
                    else {
                        deleteFile(pathPart);
                    }
                    return;
                }
                // A new FileOutputStream truncates any existing file at this path.
                output = new FileOutputStream(resolvePath(pathPart));
            }

            if (pendingData != null)
            {
                try
                {
                    output.write(pendingData);
                    // A non-final body answers -112 and keeps output open for the next packet; a
                    // write failure closes the file and answers -51.
                    if (codec.isFinal()) {
                        output.close();
                        output = null;
                        writer.setType(PacketWriter.SUCCESS);
                    }
                    else {
                        writer.setType((byte) -112);
                    }
                }
                catch (IOException e) {
                    output.close();
                    writer.setType((byte) -51);
                }
            }
        }
        catch (SecurityException e)
        {
            // Permission refusals answer -63, and failures to open the target answer -60.
            writer.setType((byte) -63);
        }
        catch (IOException e)
        {
            writer.setType((byte) -60);
        }
    }

    /**
     * The direction matters: the file named by name is moved to path, and both resolve against
     * currentDir.
     */
    void renameFile(CharSequence path, CharSequence name) {
        if (new File(resolvePath(name)).renameTo(new File(resolvePath(path)))) {
            writer.setType(PacketWriter.SUCCESS);
        }
        else {
            writer.setType((byte) -63);
        }
    }

    /**
     * From "/sdcard", "Music" gives "/sdcard/Music", "/data" replaces it, and an empty part
     * returns to the root. If the result is not a directory and creation is forbidden or a
     * single-level mkdir fails, the previous directory is restored.
     */
    void changeDirectory(CharSequence pathPart, boolean createDir)
    {
        String previousDir = currentDir;
        if (pathPart.length() == 0)
        {
            currentDir = "";
        }
        else
        {
            if (pathPart.charAt(0) == '/') {
                currentDir = pathPart.toString();
            }
            else {
                currentDir += "/" + pathPart;
            }
        }

        // The empty root must map to "/", because an empty File path is not a directory.
        File newDir = new File(currentDir.length() == 0 ? "/" : currentDir);

        if (!newDir.isDirectory() && (!createDir || !newDir.mkdir())) {
            writer.setType((byte) -63);
            currentDir = previousDir;
        }
        else {
            writer.setType(PacketWriter.SUCCESS);
        }
    }

    /**
     * A failed delete, including one on a missing file, answers -63.
     */
    void deleteFile(CharSequence fileName) {
        String path = resolvePath(fileName);

        if (new File(path).delete()) {
            writer.setType(PacketWriter.SUCCESS);
        }
        else {
            writer.setType((byte) -63);
        }
    }

    void dispatchCommand(CharSequence pathPart, byte[] content) throws IOException
    {
        switch (codec.getType())
        {
        case 2: // put
            receiveFile(pathPart, content);
            break;
        case 3: // get
            openFileForRead(pathPart);
            break;
        case ResponseParser.SETPATH: // flag bit 2 forbids creating the folder
            // Subtype 0 passes createDir as true; subtype 2 or 3 passes it as false.
            changeDirectory(pathPart, (codec.getSubType() & 2) == 0);
            break;
        default:
            break;
        }
    }

    /**
     * A null pathPart keeps the existing input; each call sends exactly one chunk.
     */
    void openFileForRead(CharSequence pathPart) throws IOException {
        try
        {
            if (pathPart != null) {
                input = new FileInputStream(resolvePath(pathPart));
            }
            readChunk();
        }
        catch (SecurityException e)
        {
            writer.setType((byte) -63);
        }
        catch (FileNotFoundException e)
        {
            // FileNotFoundException is an IOException, and without this catch it would reach run
            // and end the session.
            writer.setType((byte) -60);
        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Renders currentDir as folder-listing XML in memory and makes it the input, so readChunk
     * sends it in chunks just like a file.
     */
    void buildFolderListing() {
        // An empty currentDir becomes "/", the root.
        File currentFolder = new File(currentDir + "/");
        File[] files = currentFolder.listFiles();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            XmlWriter xml = new XmlWriter(out);
            xml.startTag("folder-listing");
            xml.writeAttribute("version", "1.0");
            // listFiles returns null for an unreadable or non-directory path, which gives an empty
            // listing.
            if (files != null) {
                for (File f : files) {
                    if (isSymlink(f)) continue;
                    if (f.isDirectory()) {
                        xml.startTag("folder");
                    }
                    else {
                        xml.startTag("file");
                        xml.writeAttribute("size", Long.toString(f.length()));
                        // The modified time uses the device's default time zone and carries no
                        // offset.
                        SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
                        xml.writeAttribute("modified", dateformat.format(new Date(f.lastModified())));
                    }
                    xml.writeAttribute("name", f.getName());
                    xml.endTag();
                }
            }
            xml.endTag();
        }
        catch (IOException e) {}

        // If writing fails part way, the bytes produced so far still become the listing.
        input = new ByteArrayInputStream(out.toByteArray());
    }

    /**
     * The target value that requests a listing is the ASCII text x-obex/folder-listing followed by
     * a zero byte, compared byte for byte.
     */
    static final byte[] folderListingTarget = {
        'x', '-',
        'o', 'b', 'e', 'x', '/',
        'f', 'o', 'l', 'd', 'e', 'r', '-',
        'l', 'i', 's', 't', 'i', 'n', 'g', 0
    };

    // Double buffered: each call sends the chunk read by the previous call.
    void readChunk() throws IOException {
        // For example, with 8000-byte buffers and a 10000-byte file, the first call reads 8000 and
        // sends an empty body chunk. The second call reads 2000 and sends the 8000. The third call
        // hits end of stream and sends the last 2000 as the end-of-body chunk with success.
        int rv;

        try {
            rv = input.read(inBuffer);
        } catch (IOException e) {
            writer.setType((byte) -63);
            input.close();
            input = null;
            return;
        }

        if (rv == -1) {
            writer.setType(PacketWriter.SUCCESS);
            writer.writeChunk((byte) ResponseParser.END_OF_BODY, outBuffer, 0, pendingLength);
            // Reset so that the next transfer again begins by sending an empty chunk.
            pendingLength = 0;
            input.close();
            input = null;
        } else {
            // More data follows: answer -112 with the previous chunk, then swap buffers so the
            // bytes just read go out next time.
            writer.setType((byte) -112);
            writer.writeChunk((byte) ResponseParser.BODY, outBuffer, 0, pendingLength);
            byte[] tmp = outBuffer;
            outBuffer = inBuffer;
            inBuffer = tmp;
            pendingLength = rv;
        }
    }

    void sendFolderListing() throws IOException {
        buildFolderListing();
        openFileForRead(null);
    }

    void handleTarget() throws IOException {
        // A disabled transport refuses every request with -63 before looking at any headers.
        if (!enabled) {
            writer.setType((byte) -63);
            return;
        }

        // The bytes of header 66 are checked first; a listing match bypasses the normal dispatch.
        byte[] tmpTarget = codec.getBytes((byte) 66);
        if (tmpTarget != null && Arrays.equals(tmpTarget, folderListingTarget)) {
            sendFolderListing();
            return;
        }

        // Header 1 as text is the path part and header 76 is the raw content; either may be null.
        CharSequence pathPart = codec.getString((byte) 1);
        byte[] content = codec.getBytes((byte) 76);

        dispatchCommand(pathPart, content);
    }

    public void stop() {
        running = false;
    }

    @Override
    public void run() {
        InputStream in;
        byte[] inBuf;
        int prefix;
        int inLen;

        try {
            // running is set before the streams open, so a stop issued during setup is
            // overwritten.
            running = true;
            in = openInput();

            writer = new PacketWriter(
                new BufferedOutputStream(
                    openOutput()
                )
            );

            // Packets accumulate at the front of a 64 KiB buffer: prefix counts the bytes held and
            // inLen the free space after them.
            inBuf = new byte[65536];
            prefix = 0;
            inLen = inBuf.length;
            codec = new ResponseParser();

            while (running) {
                int rc = in.read(inBuf, prefix, inLen);

                if (rc != -1) {
                    // parse sees every byte held so far; true means a complete packet, which is
                    // answered before the buffer restarts at zero.
                    if (codec.parse(inBuf, prefix + rc)) {
                        // The worker's sink is set to state 12 before each answered packet.
                        worker.createSink().setState(12);
                        handleTarget();
                        writer.sendPacket();
                        inLen = inBuf.length;
                        prefix = 0;
                    }
                    else {
                        // Incomplete packet: keep the bytes and read more after them.
                        prefix += rc;
                        inLen -= rc;
                    }
                }
                else {
                    // End of stream ends the session.
                    break;
                }
            }

            // Reached after end of stream or stop; an IOException anywhere above leaves run
            // without calling closeConnection.
            closeConnection();
        } catch (IOException e) {
        }
    }

}
