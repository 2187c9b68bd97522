package com.fenrevia.image;

import com.fenrevia.image.utility.DataByteBig;
import com.fenrevia.image.utility.DataByteLittle;

/**
 * Finds what type of image we have.
 * 
 * NOTE: See below if you need to add a new type<br><br>
 *  1) update the check in getImageType(byte[] test), pointing to your own static method
 *     for checking the exact binary header    // use the others as examples<br>
 *  2) add your new enum to ImageFormat 
 * 
 */
public final class ImageTypeFinder {

    

    //to test if image is HEIC/AVIF image
    
    
        /**
     * check that our signature looks like avif
     * @param data  image data to test
     * @return true if this looks like a AVIF type image
     */
    private static boolean isAvif(byte[] data) {
        
        // The box size occupies bytes 0-3 and 'ftyp' bytes 4-7. The major brand is at 8 and the
        // minor version at 12, so brands are read at 8 and at the first two compatible-brand
        // slots, 16 and 20.
        if (data[4]=='f' && data[5]=='t' && data[6]=='y' && data[7]=='p') {
            int type= generateChecksum(data, 8);
           
            if(type==AVIF){
                return true;
            }else{
                type= generateChecksum(data, 16);
                if(type==AVIF){
                    return true;
                }else{
                    type= generateChecksum(data, 20);
                    return type==AVIF;
                }
            }
            
        }
        
        return false;
    }
    
    private static boolean isHeic(byte[] data){
        
        if (data[4]=='f' && data[5]=='t' && data[6]=='y' && data[7]=='p') {
            int type= generateChecksum(data, 8);
           
            if(type==HEIC || type==HEIX || type==HEVC){
                return true;
            }else{
                type= generateChecksum(data, 16);
                
                if(type==HEIC || type==HEIX || type==HEVC){
                    return true;
                }else{
                    type= generateChecksum(data, 20);
                    
                    return type==HEIC || type==HEIX || type==HEVC;
                }
            }
        }
        
        return false;
        
    }
    
    /**
     * Only reached after isHeic matched. An 'hevc' brand in any of the three slots marks an image
     * sequence, and anything else is a single still image.
     */
    private static ImageFormat getHevc(byte[] data){
        int type= generateChecksum(data, 8);
        if(type==HEVC || generateChecksum(data, 16)==HEVC){
            return ImageFormat.HEIC_MULTI_FRAME_IMAGE;
        }else{
            type= generateChecksum(data, 20);
            if(type==HEVC){
                return ImageFormat.HEIC_MULTI_FRAME_IMAGE;
            }else{
                return ImageFormat.HEIC_IMAGE;
            }
        }
    }
    
    
    private static final int HEVC =943015475;//'hevc'
    private static final int HEIC =943012147;//'heic'
    private static final int HEIX =943012168;//'heix'
    
    
    private static final int AVIF =826685750;//'avif'
    
    
    
    
    private static final int RIFF = 572069398;//'RIFF'
    private static final int WEBP = 655692320;//'WEBP'
    
    /**
     * Hide constructor
    */
    private ImageTypeFinder() {
    }

    /**
     * check that our signature looks like PNG
     * @param data	image data to test
     * @return true if this looks like a PNG type image
     */
    private static boolean isPNG(final byte[] data) {

        /**
         * PNG file header "magic number"
         * 
         * hex 89    = non-ASCII byte
         * 50,4E, 47 = PNG
         * 0D, 0A    = CRLF
         * hex 1A    = end of file marker
         * 0A        = LF
         */
        int markerCount = 8;

        /**
         * Our blueprint for PNG images
         */
        byte[] pngMark = {(byte) 0x89, 80, 78, 71, 13, 10, 26, 10};

        /**
         * check that our signature looks like it should for a PNG file
         */
        for (int i = 0; i < markerCount; i++) {
            if (data[i] != pngMark[i])
                return false;
        }

        return true;
    }

    /**
     * check that our signature looks like TIFF
     * @param test	image data to test
     * @return true if this looks like a TIFF type image
     */
    private static boolean isTiff(final byte[] test) {

        // "II" (little endian) or "MM" (big endian) byte order marker
        return (test[0] == 'I' && test[1] == 'I') || (test[0] == 'M' && test[1] == 'M');
    }

    /**
     * check that our signature looks like JPEG
     * @param data	image data to test
     * @return true if this looks like a JPEG image
     */
    private static boolean isJpeg(final byte[] data) {
        return (data[0]&0xff) == 0xFF && (data[1]&0xff) == 0xD8;//SOI marker
    }
    
    /**
     * check that our signature looks like JpegXL
     * @param INPUT_BYTES	image data to test
     * @return true if this looks like a JPEG XL image
     */
    private static boolean isJpegXL(final byte[] INPUT_BYTES) {

        byte[] CONTAINER_SIGNATURE = {
                0x00, 0x00, 0x00, 0x0C, 0x4A, 0x58, 0x4c, 0x20,
                0x0D, 0x0A, -121, 0x0A
        };


        // Compare input bytes with the container signature that demarcates JPEG XL images
        for (int i = 0; i < CONTAINER_SIGNATURE.length; i++) {
            // The last signature byte, -121, is 0x87 as a signed byte.
            if (INPUT_BYTES[i] != CONTAINER_SIGNATURE[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * check that our signature looks like JPEG2000
     * @param data	image data to test
     * @return true if this looks like a JPEG2000 image
     */
    private static boolean isJpeg2000(final byte[] data) {
        /* check for SOC marker */
        if((data[0]&0xff) == 0xFF && (data[1]&0xff) == 0x4F)
            return true;
        //Check this bytes if the first isn't
        DataByteBig buff = new DataByteBig(data);
        // If there is no raw codestream SOC marker, expect a JP2 signature box: length 12 followed
        // by its type.
        int signLen = buff.getU32();
        int signType = buff.getU32();
        
        return signLen == 12 && signType == 0x6A502020;//jP  \040 \040
    }

    /**
     * check that our signature looks like GIF
     * @param data	image data to test
     * @return true if this looks like a GIF type image
     */
    private static boolean isGif(final byte[] data) {
        return (data[0] == 'G' && data[1] == 'I' && data[2] == 'F' && data[3] == '8' && (data[4] == '7' || data[4] == '9') && data[5] == 'a');
    }   
    
   /**
    * Walks the GIF blocks and decodes the image data to count the frames.
    * @param data	image data to test
    * @return ANIMATED_GIF if more than one frame is found, otherwise GIF_IMAGE
    */
   private static ImageFormat getAnimatedGif(final byte[] data) {
       
        DataByteLittle dbl = new DataByteLittle(data);
        //skip Sign
        dbl.skip(6);
        //Logical Screen Descriptor
        int w = dbl.getU16();
        int h = dbl.getU16();
        int mcrp = dbl.getU8();
        //skip background Color Index
        //skip Pixel Aspect Ratio
        dbl.skip(2);
        if (mcrp >> 7 == 1) { //from first bit of data packed -Global Color Table Flag check
            // The table has 2^(n+1) RGB entries, where n is the low 3 bits. For example n=7 gives
            // 256 entries, or 768 bytes.
            int bp = 1 << ((mcrp & 7) + 1);
            for (int i = 0; i < bp; i++) {
                dbl.skip(3);//rgb
            }
        }
        int id=0;
        
        boolean canRead=true;
        while(canRead && dbl.getPosition() < dbl.getLength()){
            int separator = dbl.getU8();
            switch(separator) {
                case '!': // Extension Block
                    //skip label
                    dbl.skip(1);
                    
                    //skip sub-blocks
                    int size;
                    // Data sub-blocks end with a zero-length block, which this loop also consumes.
                    do {   
                        size = dbl.getU8();
                        dbl.skip(size);
                    } while(size != 0);
                    
                    break;
                case 0x2C: // Image Descriptor

                        
                    //skip size and left,top posion
                    dbl.skip(8);
                    
                    //skip packed field and localColorTable if it exists
                    int mip = dbl.getU8();
                    boolean lctFlag = (mip & 0x80) != 0;                // 1 : local color table present, 0 : no
                    // Same 2^(n+1) entry count as the global table.
                    int lctSize = 2 << (mip & 7);               // 4-5 : local color table size
                    if(lctFlag)
                        for (int i = 0; i < lctSize; i++) {
                            dbl.skip(3);//rgb
                        }
                    
                    //LZW minimum code size
                    int lzLen = dbl.getU8();    
                    
                        
                            final int MAXLEN = 12;
                            final int MAXDIM = 1 << MAXLEN;
                            
                        //code size must leave room for the clear and end codes in the table
                        if (lzLen >= MAXLEN) {
                            // The break below leaves only the switch. Setting canRead ends the
                            // block scan without counting this frame.
                            canRead = false;
                            break;
                        }
                            
                         
                        int[] prefix = new int[MAXDIM];
                        byte[] block = new byte[256];
                        
                        int clear = 1 << lzLen;
                        int eoi = clear + 1;
                        int avail = clear + 2, oc = -1, cc = -1;
                        int cLen = lzLen + 1;
                        
                      
                        int cMask = (1 << cLen) - 1;
                        
                        int i = 0;
                        int bi = 0;
                        int top = 0;
                        int count = 0, bits = 0;
                        int datum = 0 ;
                        
                        
                        while (i < (w * h)) {
                            // Pixel values are never stored. top only counts how many pixels the
                            // current code expands to, found by walking prefix links, and each
                            // pass of the outer loop spends one of them, so i counts decoded
                            // pixels up to w*h.
                            if (top == 0) {
                                if (bits < cLen) {
                                    if (count == 0) {
                                        count = 0;
                                        if((cc = dbl.getU8())>0) {
                                            count=cc;
                                            dbl.moveTo(dbl.getPosition());
                                            for(int j=0;j<cc;j++){
                                                // The whole sub-block is copied here, so once it is
                                                // used up the reader always sits on the next length
                                                // byte.
                                                block[j] = (byte) dbl.getU8();
                                            }
                                        }
                                        if(count<=0)
                                            break;
                                        bi = 0;
                                    }
                                    // GIF packs LZW codes least significant bit first, so each new
                                    // byte goes above the bits already held. With 3 bits held, the
                                    // next byte lands at bits 3-10.
                                    datum += (block[bi] & 0xff) << bits;
                                    bits += 8;
                                    bi++;
                                    count--;
                                    continue;
                                }

                                // Data added
                                int code = datum & cMask;
                                datum >>= cLen;
                                bits -= cLen;

                                // These breaks leave only the pixel loop. The remaining sub-blocks
                                // are still skipped and the frame is still counted.
                                if (code > avail || code == eoi) {
                                    break;
                                }

                                if (code == clear) {
                                    cLen = lzLen + 1;
                                    cMask = (1 << cLen) - 1;
                                    avail = clear + 2;
                                    oc = -1;
                                    continue;
                                }

                                if (oc == -1) {
                                    //first code after a clear must be a literal
                                    if (code >= avail) {
                                        break;
                                    }
                                    top++;
                                    oc = code;
                                    continue;
                                }

                                final int bc = code;

                                // Code equal to the next free slot: the string is the previous one
                                // plus its own first pixel, which adds one more to the count.
                                if (code == avail) {
                                    top++;
                                    code = oc;
                                }

                                // Every link above clear adds one pixel. The loop stops on a
                                // literal, which is counted when the new entry is added below.
                                while (code > clear) {
                                    top++;
                                    code = prefix[code];
                                }



                                // The table holds at most 4096 entries (12-bit codes), so decoding
                                // stops once it is full.
                                if (avail >= MAXDIM) {
                                    break;
                                }

                                prefix[avail] = oc;
                                top++;

                                avail++;
                                // Widen the code when the next free slot reaches a power of two.
                                // For example, with mask 7 and avail 8, cLen goes to 4 and the
                                // mask becomes 15.
                                if (((avail & cMask) == 0) && (avail < MAXDIM)) {
                                    cLen++;
                                    cMask += avail;
                                }

                                oc = bc;
                            }
                            top--;
                            i++;
                        }
                        
                        //skip remaining sub-blocks and terminator if not yet read
                        if (cc != 0) {
                            int sb;
                            do {
                                sb = dbl.getU8();
                                dbl.skip(sb);
                            } while (sb != 0);
                        }
                   
                        id++;
                      
                    break;
                // The trailer and any unknown separator both end the scan.
                case 0x3B: // End of file
                default :
                    canRead=false;
                    break;
            }
            // Stop at the second image descriptor rather than parsing the rest of the file.
            if(id>1)
                return ImageFormat.ANIMATED_GIF;
        }
        return ImageFormat.GIF_IMAGE;
   }
   
    /**
     * check that our signature looks like PSD
     * @param data	image data to test
     * @return true if this looks like a PSD image
     */
    private static boolean isPsd(final byte[] data) {
        DataByteBig buff = new DataByteBig(data);
        int signLen = buff.getU32();
        
        return signLen == 0x38425053;//8BPS
    }

    /**
     * check that our signature looks like WebP
     * @param data	image data to test
     * @return true if this looks like a WebP type image
     */
    private static boolean isWebp(final byte[] data) {
        
        // Bytes 4-7 hold the RIFF chunk size, so the form type is read at offset 8.
        int r=generateChecksum(data,0);
        int w=generateChecksum(data,8);
        
        return r==RIFF && w==WEBP;
    }

    /**
     * check that our signature looks like a BMP
     * @param data	image data to test
     * @return true if this looks like a BMP type image
     */
    private static boolean isBmp(final byte[] data) {

        int TYPE_BM = 19778;
        // 'B' (66) and 'M' (77) read little endian give 66 | 77<<8 = 19778.
        int type = (data[0] & 0xff) | ((data[1] & 0xff) << 8);

        return type == TYPE_BM;
    }

    /**
     * check that our signature looks like a Dicom
     * @param data file to test
     * @return true if this looks like a Dicom type image
     */
    private static boolean isDicom(final byte[] data) {
        // DICOM files start with a 128-byte preamble followed by "DICM". The length test keeps
        // those indexes in range.
        return data.length > 132 && (data[128] == 'D' && data[129] == 'I' && data[130] == 'C' && data[131] == 'M');
    }
    /**
     * Check if image in format SGI
     * @param data	image data to test
     * @return true if this looks like a SGI type image
     */
    private static boolean isSGI(final byte[] data) {
        // data[0] is not masked, so only a first byte of 1 with a second of 0xDA gives 1<<8 | 218
        // = 474. The third byte must be 0 or 1.
        int sgi474 = (data[0] << 8) | (data[1] & 0xff);
        int format = data[2];
        return sgi474 == 474 && (format == 0 || format == 1);
    }
    

    /**
     * check that our signature looks like a WMF
     * @param data	image data to test
     * @return true if this looks like a WMF type image
     */
    private static boolean isWMF(final byte[] data) {

        DataByteLittle reader = new DataByteLittle(data);
        int key = reader.getU32();
        // The constant is a negative int literal, so this compares the raw 32-bit pattern read
        // little endian.
        return key == 0x9AC6CDD7;
    }
    
    /**
     * check that our signature looks like EMF
     * @param data	image data to test
     * @return true if this looks like a EMF type image
     */
    private static boolean isEMF(final byte[] data) {

        DataByteLittle reader = new DataByteLittle(data);
        final int key = reader.getU32();
        
        // The first EMF record is the header record, type 1, read little endian. Any data whose
        // first four bytes are 01 00 00 00 matches.
        return key == 1;
    }

    /**
     * get the getImageType of the image file in question.
     * <p>
     *
     * @param test  image we want to try
     * @return the format of the image
     */
    public static ImageFormat getImageType(final byte[] test) {
        // Apart from isDicom, no check here tests the array length. Data shorter than the bytes a
        // reached check indexes (up to 24 for the ftyp brands) throws
        // ArrayIndexOutOfBoundsException instead of giving UNSUPPORTED_IMAGE.
        ImageFormat type;

        // Checks run in this order and the first match wins, so a check placed earlier claims any
        // data it matches before later formats are tried. AVIF is tested before HEIC because both
        // share the same 'ftyp' box layout.
        if (isAvif(test)) {
            type = ImageFormat.AVIF_IMAGE;
        } else if (isBmp(test)) {
            type = ImageFormat.BMP_IMAGE;
        } else if (isDicom(test)) {
            type = ImageFormat.DICOM_IMAGE;
        }else if (isEMF(test)) {
            type = ImageFormat.EMF_IMAGE;
        } else if (isGif(test)) { 
            type = getAnimatedGif(test);          
        }else if (isHeic(test)) {
            type = getHevc(test);
        } else if ( isJpeg(test)) {
            type = ImageFormat.JPEG_IMAGE;
        } else if (isJpegXL(test)) {
            type = ImageFormat.JPEGXL_IMAGE;
        } else if (isJpeg2000(test)) {
            type = ImageFormat.JPEG2000_IMAGE;
        } else if (isPNG(test)) {
            type = ImageFormat.PNG_IMAGE;
        } else if (isPsd(test)) {
            type = ImageFormat.PSD_IMAGE;  
        } else if (isTiff(test)) {
            type = ImageFormat.TIFF_IMAGE;
         }else if (isWebp(test)) {
            type = ImageFormat.WEBP_IMAGE;    
        } else if(isSGI(test)){
            type = ImageFormat.SGI_IMAGE;
        }else if (isWMF(test)) {
            type = ImageFormat.WMF_IMAGE;
        
        } else {
            type = ImageFormat.UNSUPPORTED_IMAGE;
        }
        
        return type;
    }

    /**
     * Combines four bytes (each offset by '0') big endian into an int, used to compare 4 character box/chunk tags
     * @param raw	data to read from
     * @param keyStart	offset of the first byte
     * @return combined value of the four bytes
     */
    private static int generateChecksum(final byte[] raw, final int keyStart) {
        // Each byte has 48 ('0') subtracted and is shifted into place, first byte highest. For
        // example 'a','b','c','d' (97..100) gives 49<<24 + 50<<16 + 51<<8 + 52 = 825373492. Bytes
        // are signed and summed rather than OR-ed, so results only mean anything when compared
        // with constants built the same way.
        int id = 0;
        int x = 0;
        for (int i = 3; i > -1; i--) {
            int next = raw[keyStart + i];
            next -= 48;
            id += next << x;
            x += 8;
        }
        return id;
    }

}
