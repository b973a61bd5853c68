package edu.tellavik.connjur.spectrumtranslator;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;

import org.apache.log4j.Logger;

/**
 * a <code>MultipleFileOutputStream</code> provides a constant output service that writes to different files depending
 * on sizes etc
 *
 */

public class MultipleFileOutputStream extends OutputStream {
    private AddPortionFileOutputStream stream;

    private LinkedList<OutputFileDesc> fileDescriptors;

    private boolean streamOpen;

    private static Logger lg = Logger.getLogger(MultipleFileOutputStream.class);

    /**
     * @param descriptor an object that describes how the files (directories, data sizes) should be set up.
     * @throws java.io.IOException if the first file cannot be opened
     */

    public MultipleFileOutputStream(OutputLayoutDesc descriptor) throws IOException {
        // Descriptors are copied and polled in order. The first file is created, and its header
        // written, here.
        fileDescriptors = new LinkedList<OutputFileDesc>(descriptor.getFileDescriptors()) ;

        stream = new AddPortionFileOutputStream( fileDescriptors.poll());
        streamOpen = true;
    }

    /**
     * closes current output stream, and opens the next one
     *
     * @throws java.io.IOException the old stream could not be closed, or the new file could not be opened
     */

    protected void advanceFile() throws IOException {
        // The old file closed itself, footer written, after its last block; closing it again does
        // nothing. The next file is then created.
        stream.close();
        if (fileDescriptors.size() == 0) {
            if (lg.isInfoEnabled())
                lg.info("out of file descriptors, closing stream. (last descriptor " + stream.descriptor.getFilepath().getName() + ")");
            streamOpen = false;
            return;
        }

        if (lg.isInfoEnabled())
            lg.info("advancing to file " + fileDescriptors.getFirst().getFilepath().getAbsolutePath());
        stream = new AddPortionFileOutputStream( fileDescriptors.poll());

    }

    public void close() throws IOException {
        stream.close();
        streamOpen = false;
    }


    public void write(int b) throws IOException {
        // if the current stream is no longer available, advance the file, and if there
        // is no file left, throw an exception
        if (!stream.isStreamAvailable()) {
            advanceFile();
            // Writing past the last block of the last file throws instead of dropping the byte.
            if (!streamOpen) throw new IOException("Tried to write to closed stream");
        }
        stream.write(b);
    }






    public static class AddPortionFileOutputStream extends BufferedOutputStream {
        /** file to write in this stream */
        private OutputFileDesc descriptor;

        /** the object holding the current block */
        private OutputBlock currentBlock ;


        /**
         * whether this stream still accepts data
         */
        private boolean streamOpen;

        public AddPortionFileOutputStream(OutputFileDesc descriptor) throws IOException {
            // Parent directories are made first, so a descriptor may name a file in a directory
            // that does not exist yet.
            super(new FileOutputStream(FileUtilities.createParentDirectory(descriptor.getFilepath())));

            this.descriptor = descriptor;

            this.currentBlock  = descriptor.getOutputBlock() ;
            this.byteCount = 0;

            this.streamOpen = true;

            // write the header
            super.write(descriptor.getHeader()) ;
            currentBlock.writeHeader(this) ;
        }

        public void close() throws IOException {
            if (!streamOpen) return;
            streamOpen = false;
            super.write(descriptor.getFooter());
            super.close();
        }

        protected void advanceBlock() throws IOException {
            if (lg.isInfoEnabled()) lg.info("Advancing block. so far " + ++advances);
            if (!streamOpen) return;

            currentBlock.writeFooter(this);
            // When hasMoreData is false after a footer, this file ends. The next outer write then
            // opens the next file.
            if (!currentBlock.hasMoreData()) {
                if (lg.isInfoEnabled()) lg.info("Out of blocks ! Closing stream.") ;
                close();
                return;
            }
            currentBlock.writeHeader(this);
            byteCount = 0;
        }

        public void write(int b) throws IOException {
            // Bytes written after close are dropped. The outer stream checks isStreamAvailable
            // before writing.
            if (!streamOpen) return;

            super.write(b);

            byteCount++;
            // The block ends right after its getDataSize-th byte. Example: size 1024 puts the
            // footer straight after byte 1024.
            if (byteCount == currentBlock.getDataSize()) {
                if (lg.isInfoEnabled()) lg.info("data pointer at " + byteCount + ", advancing block");
                advanceBlock();
            }
        }


        public boolean isStreamAvailable() {
            return streamOpen;
        }

        /** counts how many bytes we have written since last advance of block */
        private int byteCount;

        /** how many times advanceBlock method has been called. for debugging mainly
         */
        private int advances = 0;
    }


}
