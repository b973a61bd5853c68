package edu.tellavik.connjur.spectrumtranslator;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

import org.apache.log4j.Logger;

/**
 This class is ment to provide a java input stream that incorporates multiple files.
 */
public class MultipleFileInputStream extends InputStream {


    private static final Logger lg = Logger.getLogger(MultipleFileInputStream.class);

    /** a stored set of reasonable input file descriptors to use */
    private LinkedList<InputDesc> fileDescriptors= new LinkedList<InputDesc>();


    /** false once all files have been read or the stream was closed */
    private boolean streamOpen;

    private SkipPortionInputStream internalStream;



    /**
     * Files are read in list order. The first file is opened here, so its skip and first header
     * read happen during construction.
     */
    public MultipleFileInputStream(InputLayoutDesc descriptor) throws IOException {

        assert(descriptor != null) ;
        assert(descriptor.getFileDescriptors() != null);
        assert(descriptor.getFileDescriptors().size() > 0) ;

        // Copied into a private queue so that polling leaves the layout's own list unchanged.
        fileDescriptors.addAll(descriptor.getFileDescriptors());
        streamOpen = true;

        InputDesc inFile = fileDescriptors.get(0);
        // Only the first path is checked here. A later missing file fails in FileInputStream when
        // it is reached.
        if (  !inFile.getFilepath().exists()) throw new IOException("The file path " +
                        inFile.getFilepath().getAbsolutePath() + " is invalid.");


        if (lg.isInfoEnabled())
        {
         String info = "Validated that " + inFile.getFilepath().getAbsolutePath() + " exists and is ";

          if (inFile.getFilepath().isDirectory()) info += "a directory." ;
          else  if (inFile.getFilepath().isFile()) info += "a normal file" ;
          else info += "something other than a directory or normal file.";

          lg.info(info);
        }

        internalStream = new SkipPortionInputStream(fileDescriptors.poll());
        assert(internalStream.available() > 0) ;
    }

    /** closes the current input stream, and opens the next one (known as advancing
     *
     * @throws IOException  next file could not be opened
     */
    protected void advanceFile() throws IOException {
        // Once the last file is done, further calls do nothing.
        if (!streamOpen) return ;

        internalStream.close();

        if (fileDescriptors.size() == 0) {
            // if out of files, then really close the file
            streamOpen = false;
            return ;
        }

        internalStream = new SkipPortionInputStream(fileDescriptors.poll());
    }

    public void close() throws IOException {
        internalStream.close() ;
        streamOpen = false;
    }

    public int read() throws IOException {
        // if stream isn't open already, we are simply done
        if (!streamOpen) return -1 ;

        // -1 means the current file is used up. read moves to the next file and retries, adding
        // one recursion level for each file that ends.
        int byteI = internalStream.read() ;
        if (byteI == -1) {
            if (lg.isInfoEnabled()) lg.info("read advancing file");
            advanceFile() ;
            // call read again, this time to the next stream
            return read() ;
        }

        return byteI ;
    }

    /**
     * Reports only the current file's bytes, moving past a file that has none. 0 means every file
     * is done.
     */
    public int available() throws IOException {
        // Once every file is done, the last stream is closed and must not be asked again.
        if (!streamOpen) return 0 ;
        int avail = internalStream.available() ;
        if (avail > 0) return avail ;
        if (lg.isInfoEnabled()) lg.info("available( ) advancing file");
        advanceFile() ;
        if (!streamOpen) return 0 ;

        return internalStream.available() ;
    }


     /** mark isn't supported, so this method does nothing
     */
    public synchronized void mark(int readlimit) {
        // do nothing
    }

    /**
     * mark isnt supported on this stream, consistently returns false
     */
    public boolean markSupported() {
        return false ;
    }

    /**
     * mark isn't supported on this stream, consistently throws IOException
     */
    public synchronized void reset() throws IOException {
        throw new IOException(this.getClass().getName() + " does not support reset") ;
    }


    /**
     * Reads one file: it drops skipSize leading bytes, then returns block data while the
     * InputBlock consumes each header and footer.
     */
    public static class SkipPortionInputStream extends BufferedInputStream {
        private InputBlock inputBlock ;

        private Boolean streamOpen ;


        /** how far in the stream we are, assuming we are reading data (not a header or footer)
         */
        private int dataPtr ;

        private int advancesSoFar = 0;

        public SkipPortionInputStream(InputDesc fileDescriptor) throws IOException {
            super(new FileInputStream(fileDescriptor.getFilepath())) ;

            inputBlock = fileDescriptor.getBlock();

            try {
                if (lg.isInfoEnabled()) lg.info("Skipping : " + fileDescriptor.getSkipSize());
                // The skip comes before the first header read, so skipSize covers only bytes ahead of
                // block one.
                skip(fileDescriptor.getSkipSize()) ;
                assert(this.available() > 0) ;

                if (lg.isInfoEnabled()) lg.info("Available : " + this.available());
                this.streamOpen = true ;

                // The first header is consumed now, so the first read() returns data.
                advanceBlock() ;
            } catch (IOException | RuntimeException e) {
                close() ;
                throw e ;
            }
        }

        public void close() throws IOException
        {
            streamOpen = false;
            super.close() ;
        }


         protected void advanceBlock() throws IOException
        {
            if (lg.isDebugEnabled()) lg.debug("advancing block  ; remaining bytes = " + this.available() + ", advances so far " + ++advancesSoFar);
            if (lg.isInfoEnabled() && (0 == (advancesSoFar % 1000))) lg.debug("Block advances so far " + (advancesSoFar));

            // After close, no further header is read.
            if(!streamOpen)return;


             this.inputBlock.readHeader(this) ;
             // dataPtr resets after the header, so the count covers only data bytes of the new
             // block.
             this.dataPtr = 0;
         }

        @Override
        public int read() throws IOException {
            if (!streamOpen) return -1 ;

            // After exactly getDataSize data bytes, the footer and next header are consumed before
            // the next data byte. Example: size 512 makes bytes 1..512 data, then footer and
            // header, and byte 513 starts block two.
            if (dataPtr == inputBlock.getDataSize() )
            {
                inputBlock.readFooter(this) ;
                if (lg.isDebugEnabled()) lg.debug(dataPtr + " =  block data size, advancing black, " + bytesRead +" total bytes read");
                 advanceBlock() ;

                if (!streamOpen) return -1;
            }
            dataPtr ++ ;
            bytesRead++ ;
             return super.read() ;

        }

        /** skips by reading byte by byte; throws if the file ends first */
        @Override
        public long skip(long n) throws IOException {
            // Reading through super.read keeps skipped bytes out of dataPtr. A short file throws
            // here instead of returning a smaller count as InputStream.skip may.
            for (int i = 0; i < n; i++) {
               int junk =  super.read();
               if (junk == -1) throw new IOException("Unable to skip " + n +
                       " bytes, only " + i + " skipped");

            }
            return  n ;
        }


        private int bytesRead;
    }




}
