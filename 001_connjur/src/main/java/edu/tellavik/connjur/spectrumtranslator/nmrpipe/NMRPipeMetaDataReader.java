package edu.tellavik.connjur.spectrumtranslator.nmrpipe;

import edu.tellavik.connjur.core.AnalysisDomain;
import edu.tellavik.connjur.core.DataSet;
import edu.tellavik.connjur.core.DimInfo;
import edu.tellavik.connjur.core.ExperimentalCollectionMode;
import edu.tellavik.connjur.spectrumtranslator.AdvancerLibrary;
import edu.tellavik.connjur.spectrumtranslator.CoordinateAdvancer;
import edu.tellavik.connjur.spectrumtranslator.DataSetFactory;
import edu.tellavik.connjur.spectrumtranslator.DimData;
import edu.tellavik.connjur.spectrumtranslator.EndianAwareDataInputStream;
import edu.tellavik.connjur.spectrumtranslator.InputDesc;
import edu.tellavik.connjur.spectrumtranslator.InputFileDesc;
import edu.tellavik.connjur.spectrumtranslator.InputLayoutDesc;
import edu.tellavik.connjur.spectrumtranslator.MetaDataReader;
import edu.tellavik.connjur.spectrumtranslator.NumericStorageType;
import edu.tellavik.connjur.spectrumtranslator.Ordering;
import edu.tellavik.connjur.spectrumtranslator.UnexpectedDataException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the NMRPipe meta data.
 * 
 *  Provides a mechanism to get a valid layout to read the data from the NMRPipe data files
 *  as well as get the Process Parameters and other meta data information from them.
 */
public class NMRPipeMetaDataReader implements MetaDataReader {

    /**
     * A copy of the list passed in, so later changes by the caller do not affect it.
     */
    protected List<File> files;
    protected int numDims;
    protected float [] header;
    protected EndianAwareDataInputStream instream;
    protected ByteOrder endian;
    protected DimData[] dimIndexed;
    protected DimData[] axisIndexed;
    protected Ordering [] ordering;
    protected String comment;
    /**
     * Stream the header is read from when there are no files; the data follow the header in it.
     */
    protected InputStream source;

    /**
     * 
     * @param files for which the MetaData is requested, most likely they will be the files for a set
     */
    public NMRPipeMetaDataReader(List<File>files) {
        this.files = new ArrayList<> (files);
    }

    /**
     * @param source an NMRPipe stream: one header, then all the data
     */
    public NMRPipeMetaDataReader(InputStream source) {
        this.files = new ArrayList<> ();
        this.source = source;
    }

    /**
     * Populate a data set and a corresponding layout with the meta data about process parameter s and other 
     * aspects of the data stored in files
     */
    protected void readHeader() throws IOException, UnexpectedDataException {
        // This method assumes that the Reader has been opened and that the header has not yet been read.
        byte [] byteArray = new byte [NMRPipeConstants.HEADER_BYTES];
        ByteBuffer bb = ByteBuffer.wrap(byteArray);
        for (int i = 0; i < NMRPipeConstants.HEADER_BYTES; ++i) {
            // A read at end of file returns -1, which is stored here as the byte 0xFF rather than
            // raising an error.
            byte b = (byte) instream.read();
            bb.put(b);
        }
        // The byte order must come from openStream, which detects it from the header's order
        // constant.
        bb.order(endian);
        bb.rewind();
        
        FloatBuffer fb = bb.asFloatBuffer();
        
        header = new float[NMRPipeConstants.HEADER_FLOATS];
        for (int i=0; i < header.length; i++) {
            header[i] = fb.get();
        }
        // header[9] holds the dimension count
        numDims = (int) header[NMRPipeConstants.DIMCOUNT];
        
        // Assumes header[9] holds 0 to 4; a larger value fails later through the DIMORDERS
        // lookups.
        dimIndexed = new DimData[numDims];
        axisIndexed = new DimData[numDims];
        
        //first pass to set up DimData objects indexed by dimension and by axis
        for (int axis = 0; axis < numDims; axis++) {
            // The dimension numbers from pipeToConnjur must be a permutation, or dimIndexed is
            // left with null entries.
            int dim = NMRPipeConstants.pipeToConnjur( (int) header [ NMRPipeConstants.DIMORDERS[axis] ] );
            DimData dimData = new DimData();
            dimData.setDimension(dim);
            dimIndexed[dim] = dimData;
            axisIndexed[axis] = dimData;
        }
        
        //Second pass to set up Data mode, Spectral width, quad, domain
        for (int d = 0; d < numDims; d++) { // the dimension number.
            DimData dd = dimIndexed[d];
            
            //Note: DIMTYPES and DIMLABELS  arrays are indexed by pipe location, so the Connjur dimension number 
            //must be converted with the connjurToPipe method.
            
            //Set data mode
            int pipeIndex= NMRPipeConstants.connjurToPipe(d)-1;
            // An unknown mode flag fails here: getByValue throws.
            NMRPipeConstants.DataModeFlag flag = NMRPipeConstants.DataModeFlag.getByValue( this.header[NMRPipeConstants.DIMTYPES[pipeIndex]] );
            dd.setDataMode(flag.getDataMode());

            //Set spectral width
            float sw = this.header[NMRPipeConstants.DIMSW[pipeIndex]];
            dd.setSweepWidth(sw);
            
            //Set Quad. 
            float quad = this.header[NMRPipeConstants.DIMQSIGN[pipeIndex]];
            // The QSign object is built only to apply the quadrature sign to dd; the object itself
            // is not kept.
            QSign qsign = new QSign(dd, quad);
            qsign.setDimData(dd);
 
           //Set Domain. 
          float domainF = this.header[NMRPipeConstants.DIMFTFLAG[pipeIndex]];
          AnalysisDomain domain = NMRPipeConstants.flagToDomain(domainF);
          dd.setDomain(domain);
            
            //Set Name
            int namePlace = NMRPipeConstants.DIMLABELS_BYTES[pipeIndex];
            // Labels are fixed 8-byte fields that may end early at a zero byte.
            String name = extractString(byteArray, namePlace, NMRPipeConstants.LABEL_LENGTH);
            dd.setName(name);
            
            //Set spectral frequency
            float spectralFrequency = this.header[NMRPipeConstants.DIMOBS[pipeIndex]] ;
            dd.setSpectralFrequency(spectralFrequency);

            //Set carrier PPM
            float ppm = this.header[NMRPipeConstants.DIMCAR[pipeIndex]] ;
            dd.setCarrierPPM(ppm);

            //set zero & 1st order phase
            float phase = this.header[NMRPipeConstants.DIMP0[pipeIndex]] ;
            dd.setZeroOrderPhase(phase);
            
            phase = this.header[NMRPipeConstants.DIMP1[pipeIndex]] ;
            dd.setFirstOrderPhase(phase);            
                }
            
                
        //set up comment text if present in the file.  It starts at word 312.
        comment =  extractString(byteArray, 4 * NMRPipeConstants.COMMENT, NMRPipeConstants.COMMENT_LENGTH) ;
        
        // a little bit of complexity here.  The library deals with points.  Axis 0 consists of all the numbers gathered
        // for the first point so if we have 100 points captured by complex method we have 200 numbers and we
        // are interested in 100.  Axis 1 works with rows so if we have 100 real points in the second
        // dimension, we have a single row of 100 numbers.
        // Axes 0 and 1 just pick up this information from the map.  Higher axes have to worry about complex.
        
        switch (numDims) {
        case 4:
        case 3:
        case 2:
            // header[219] is read only for two or more dimensions and holds the number of rows,
            // real and imaginary rows of a complex axis 1 counted apart.
            int axis2Size = (int) this.header[NMRPipeConstants.DIMSIZES[1]];

            if (axisIndexed[1].getDataMode() == ExperimentalCollectionMode.COMPLEX) {
                // e.g. 256 rows are 128 complex points.
                axis2Size /= 2;
            }
            axisIndexed[1].setSize(axis2Size);
            //drop and get the axis 1 size...
        case 1:
            int axis1Size = (int) this.header[NMRPipeConstants.DIMSIZES[0]];
            axisIndexed[0].setSize(axis1Size);
            // in all cases when we fall through from greater than 1 or to this is the correct axis sizing
            break;
        // Zero or negative dimension counts leave the sizes of axes 0 and 1 unset.
        default :
            // sizes only set elsewhere.
            break;
        }
        // Axes 2 and higher store a count of numbers, so a complex axis must be even and is halved
        // into points.
        for (int d = 2; d < numDims; d++) {
            int headerValue = (int) this.header[ NMRPipeConstants.DIMSIZES[d] ] ;
            if (axisIndexed[d].getDataMode() == ExperimentalCollectionMode.COMPLEX) {
                if (headerValue%2 != 0) {
                    throw new UnexpectedDataException("NMRPipe file has odd number " + headerValue + " for axis " + (d + 1));
                }
                headerValue /= 2;
            }
            axisIndexed[d].setSize( headerValue );    
        }
        // Only the plane type values listed below are accepted; a value with no matching type is
        // rejected.
        float quadflagFloat = this.header[NMRPipeConstants.PLANE_TYPE];
        NMRPipeConstants.PlaneType quadflag = NMRPipeConstants.PlaneType.typeFor(quadflagFloat);
        if (quadflag == null) {
            throw new UnexpectedDataException(
                    "Found value " + quadflagFloat + " for nmrpipe Quadrature");
        }
        switch (quadflag) {
        case FD_MAGNITUDE:
        case FD_TPPI:
        case FD_STATES:
        case FD_IMAGE:
            break;
        default:
            assert(false);
            
        }
        
    }
    
    /**
     * Open the first file as an input stream.  Configure byte order.
     * 
     * @throws IOException if problems opening the first file in the list.
     */
    protected void openStream() throws IOException {
        InputStream in = source;
        String name = "NMRPipe stream";
        if (in == null) {
            File filepath = files.get(0);
            in = new FileInputStream(filepath);
            name = filepath.getName();
        }
        // open the stream
        this.endian = ByteOrder.BIG_ENDIAN;
        this.instream = new EndianAwareDataInputStream(new BufferedInputStream(in),endian);
        // Figure out the endian
        this.instream.mark(4 * NumericStorageType.IEEE_FLOAT32.NBYTES);
        this.instream.skip(2 * NumericStorageType.IEEE_FLOAT32.NBYTES);
        float order_constant = this.instream.readFloat();
        if (order_constant != NMRPipeConstants.ORDER_CONSTANT) {
            // we tried big endian, try little endian
            this.endian = ByteOrder.LITTLE_ENDIAN;
            this.instream.setByteOrder (this.endian);
            this.instream.reset();
            this.instream.skip(2 * NumericStorageType.IEEE_FLOAT32.NBYTES);
            order_constant = this.instream.readFloat();
            if (order_constant != NMRPipeConstants.ORDER_CONSTANT) {
                throw new IOException("Unable to determine endianess of " + name);
            }
        }
        // Rewinds so readHeader starts at byte 0; readHeader depends on this.
        this.instream.reset();
    }

    /**
     * Returns the DataSet object representing the data set that the files compose.
     */
    public DataSet createDataSet(boolean metaDataOnly) {
        DataSet dataSet = DataSetFactory.create(dimIndexed, metaDataOnly);
        dataSet.setComment(comment);
        return dataSet;
    }

    /**
     * Returns a valid InputLayoutDesc that is capable of understanding the conventions that NMRPipe used to write the file out.
     * @throws IOException if problem reading the files, really only files size 
     */
    public InputLayoutDesc getLayout() throws IOException {

        // Needs readHeader to have run, since it uses numDims and axisIndexed.
        InputLayoutDesc layout = new InputLayoutDesc(numDims); 

        //Make a CoordinateAdvancer to return to the calling method.
        CoordinateAdvancer adv = AdvancerLibrary.createChain();

        DimInfo di = axisIndexed[0];
        if (di.getDataMode() == ExperimentalCollectionMode.COMPLEX) {
         // Axis 0 is stored as complete blocks and the higher axes interleave, matching how the
         // writer lays them out.
         adv = AdvancerLibrary.complete(di.getDimension(), di.getSize(), adv);
        } else {
            assert(di.getDataMode() == ExperimentalCollectionMode.REAL);
            adv = AdvancerLibrary.real(di.getDimension(), di.getSize(), adv);
        }
        for (int i=1; i < numDims; i++) {
            di = axisIndexed[i];

            if (di.getDataMode() == ExperimentalCollectionMode.COMPLEX) {
                adv = AdvancerLibrary.interleaved(di.getDimension(), di.getSize(), adv);
            } else {
                assert(di.getDataMode() == ExperimentalCollectionMode.REAL);
                adv = AdvancerLibrary.real(di.getDimension(), di.getSize(), adv);
            }
        }
        layout.setAdvancer(adv);
        
        // Make a collection of FileDescs to return.
     List <InputDesc> fds = new ArrayList<>();
     for (File f: files) {
        // File length is cast to int, so files of 2 GB or more give a wrong data size.
        int n =  (int) f.length();
        InputFileDesc fd = new InputFileDesc(f,n-NMRPipeConstants.HEADER_BYTES);
        // Every file, not just the first, has its own header skipped.
        fd.setSkipSize(NMRPipeConstants.HEADER_BYTES);
        fd.setFilepath(f); 
        fds.add(fd);
     }
     // assumption is that the NMRPipe workflow supports only IEEE FLOAT 32
     layout.setDataType(NumericStorageType.IEEE_FLOAT32);
     // Every file is assumed to use the byte order detected in the first file.
     layout.setEndian(this.endian);
     layout.setFileDescriptors (fds);
        return layout;
    }

    /**
     * Read the files and extract the meta data.
     */
    @Override
    public DataPkg read(boolean metaDataOnly)  throws IOException, UnexpectedDataException {
        // The order matters: openStream detects the byte order, readHeader fills the fields, and
        // then the layout and data set are built from those fields.
        DataPkg pkg = new DataPkg();
        try {
            this.openStream();
            this.readHeader();
        } finally {
            // A stream stays open at the start of its data.
            if (source == null && this.instream != null) {
                this.instream.close();
            }
        }
        pkg.layout = getLayout();
        pkg.dataSet = createDataSet(metaDataOnly);
        return pkg;
    }
    
    /**
     * Stops at the first zero byte; each byte is taken as one ISO-8859-1 character.
     */
    private String extractString(byte [] buffer, int start, int length) {
      StringBuilder sb = new StringBuilder();
      for (int i=start; i < start+length; ++i) {
      // String.getBytes does not work here because beware of zero termination
          byte b = buffer[i];
          if (b == 0) break;
          char [] values = Character.toChars(b & 0xFF);
          sb.append(values[0]);
      }
      return sb.toString();
    }

}
