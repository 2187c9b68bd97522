/*
 * Holds the shared integer and byte constants for HEIC and HEVC decoding: container box type
 * codes, HEVC NAL unit types, chroma, compression, channel and colour-space selectors, prediction
 * and partition modes, intra-prediction angle tables, and decoder result and state codes. Nothing
 * is computed here, and being package-private the class is only reachable from code in this
 * package. Groups reuse small numbers freely (0 is TRAIL_N, CHROMA_MONO, B and PART_2Nx2N), so a
 * value only has meaning together with the group it was taken from.
 */
package com.fenrevia.image.heic.common;

final class Type {

    // boxes
    static final int AUXC = 0x61757843;
    static final int AUXI = 0x61757869;
    static final int AUXL = 0x6175786c;
    static final int AV1C = 0x61763143;
    static final int AV01 = 0x61763031;
    static final int AVIF = 0x61766966;
    static final int CLAP = 0x636c6170;
    static final int COLR = 0x636f6c72;
    static final int EDLS = 0x65646c73;
    static final int ELST = 0x656c7374;
    static final int EXIF = 0x45786966;
    static final int FRMA = 0x66726d61;
    static final int FTYP = 0x66747970;
    static final int HEVC = 0x68657663;
    static final int HEIC = 0x68656963;
    static final int HVCC = 0x68766343;
    static final int HVC1 = 0x68766331;
    static final int ILOC = 0x696c6f63;
    static final int IINF = 0x69696e66;
    static final int INFE = 0x696e6665;
    static final int IPCO = 0x6970636f;
    static final int IPMA = 0x69706d61;
    static final int IROT = 0x69726f74;
    static final int ISPE = 0x69737065;
    static final int ISO8 = 0x69736f38;
    static final int IREF = 0x69726566;
    static final int MDAT = 0x6d646174;
    static final int MDHD = 0x6d646864;
    static final int MDIA = 0x6d646961;
    static final int META = 0x6d657461;
    static final int MIF1 = 0x6d696631;
    static final int MIME = 0x6d696d65;
    static final int MINF = 0x6d696e66;
    static final int MOOV = 0x6d6f6f76;
    static final int MSF1 = 0x6d736631;
    static final int MVHD = 0x6d766864;
    static final int NCLX = 0x6e636c78;
    static final int PASP = 0x70617370;
    static final int PIXI = 0x70697869;
    static final int RLOC = 0x726c6f63;
    static final int LSEL = 0x6c73656c;
    static final int IMIR = 0x696d6972;
    static final int IDEN = 0x6964656e;
    static final int IOVL = 0x696f766c;
    static final int GRID = 0x67726964;
    static final int DIMG = 0x64696d67;
    static final int CDSC = 0x63647363;
    static final int EQIV = 0x65716976;
    static final int PICT = 0x70696374;
    static final int CCST = 0x63637374;
    static final int MINT = 0x6D696E74;
    static final int IPRP = 0x69707270;
    static final int GRPL = 0x6772706C;
    static final int FREE = 0x66726565;
    static final int SKIP = 0x736B6970;
    static final int HDLR = 0x68646C72;
    static final int DINF = 0x64696e66;
    static final int DREF = 0x64726566;
    static final int PITM = 0x7069746D;
    static final int IDAT = 0x69646174;
    static final int SINF = 0x73696E66;
    static final int SCHM = 0x7363686D;
    static final int SCHI = 0x73636869;
    static final int PDIN = 0x7064696E;
    static final int TKHD = 0x746B6864;
    static final int TRAK = 0x7472616B;
    static final int TREF = 0x74726566;
    static final int TRGR = 0x74726772;
    static final int VMHD = 0x766D6864;
    static final int SMHD = 0x736D6864;
    static final int HMHD = 0x686D6864;
    static final int STHD = 0x73746864;
    static final int NMHD = 0x6E6D6864;
    static final int PROF = 0x70726f66;
    static final int RICC = 0x72494343;
    static final int THMB = 0x74686d62;
    static final int URI = 0x75726920;
    static final int URL = 0x75726c20;
    static final int UUID = 0x75756964;

    // HEVC Types
    static final int TRAIL_N = 0;
    static final int TRAIL_R = 1;
    static final int TSA_N = 2;
    static final int TSA_R = 3;
    static final int STSA_N = 4;
    static final int STSA_R = 5;
    static final int RADL_N = 6;
    static final int RADL_R = 7;
    static final int RASL_N = 8;
    static final int RASL_R = 9;
    static final int RSV_VCL_N10 = 10; // non-reference
    static final int RSV_VCL_N11 = 11;
    static final int RSV_VCL_N12 = 12;
    static final int RSV_VCL_N13 = 13;
    static final int RSV_VCL_N14 = 14;
    static final int RSV_VCL_N15 = 15;
    /**
     * 16 to 23 form the IRAP range, the pictures a decoder can start from: BLA, IDR, CRA and two
     * reserved codes.
     */
    static final int BLA_W_LP = 16;
    static final int BLA_W_RADL = 17;
    static final int BLA_N_LP = 18;
    static final int IDR_W_RADL = 19; // IDR frame with leading picture
    static final int IDR_N_LP = 20;  // IDR frame (CLEAN READ)
    static final int CRA_NUT = 21;   // Clean Read
    static final int RSV_IRAP_VCL22 = 22;
    static final int RSV_IRAP_VCL23 = 23;
    static final int RSV_VCL_N24 = 24; // Reserved
    static final int RSV_VCL_N25 = 25;
    static final int RSV_VCL_N26 = 26;
    static final int RSV_VCL_N27 = 27;
    static final int RSV_VCL_N28 = 28;
    static final int RSV_VCL_N29 = 29;
    static final int RSV_VCL_N30 = 30;
    static final int RSV_VCL_N31 = 31;
    /**
     * From 32 on the types are non-VCL units carrying parameter sets, delimiters, filler and SEI
     * instead of slice data.
     */
    static final int VPS_NUT = 32;
    static final int SPS_NUT = 33;
    static final int PPS_NUT = 34;
    static final int AUD_NUT = 35; // Access Unit Delimiter
    static final int EOS_NUT = 36;
    static final int EOB_NUT = 37;
    static final int FD_NUT = 38;
    static final int PREFIX_SEI_NUT = 39;
    static final int SUFFIX_SEI_NUT = 40;

    // Slice task types
    static final int TASKCTB = 0;
    static final int TASKSLICE = 1;

    // Chroma Types
    static final int CHROMA_UNDEFINED = 99;
    /**
     * 0 to 3 follow the HEVC chroma_format_idc numbering.
     */
    static final int CHROMA_MONO = 0;
    static final int CHROMA_420 = 1;
    static final int CHROMA_422 = 2;
    static final int CHROMA_444 = 3;
    static final int CHROMA_INTERLEAVED_RGB = 10;
    static final int CHROMA_INTERLEAVED_RGBA = 11;
    static final int CHROMA_INTERLEAVED_RRGGBB_BE = 12;
    static final int CHROMA_INTERLEAVED_RRGGBBAA_BE = 13;
    static final int CHROMA_INTERLEAVED_RRGGBB_LE = 14;
    static final int CHROMA_INTERLEAVED_RRGGBBAA_LE = 15;

    /**
     * 0 marks a codec that is unknown or not yet set.
     */
    static final int COMPRESSION_UNDEFINED = 0;
    static final int COMPRESSION_HEVC = 1;
    static final int COMPRESSION_AVC = 2;
    static final int COMPRESSION_JPEG = 3;
    static final int COMPRESSION_AV1 = 4;

    // For accessing an image's color channels
    static final int CHANNEL_Y = 0;
    static final int CHANNEL_CB = 1;
    static final int CHANNEL_2 = 2;
    static final int CHANNEL_R = 3;
    static final int CHANNEL_G = 4;
    static final int CHANNEL_B = 5;
    static final int CHANNEL_ALPHA = 6;
    static final int CHANNEL_INTERLEAVE = 7;

    // Color spaces
    static final int COLORSPACE_UNDEFINED = 99;
    static final int COLORSPACE_YCBCR = 1;
    static final int COLORSPACE_RGB = 2;
    static final int COLORSPACE_MONOCHROME = 3;

    // makes code easier to read
    static final byte MODE_INTRA = 0; // MODE_INTRA
    static final byte MODE_INTER = 1; // MODE_INTER
    static final byte MODE_SKIP = 2;  // MODE_SKIP

    // slice type
    static final int B = 0; // B SLICE
    static final int P = 1; // P SLICE
    static final int I = 2; // I SLICE

    // part mode
    static final byte PART_2Nx2N = 0;
    static final byte PART_2NxN = 1; // 2N × N
    static final byte PART_Nx2N = 2; // N × 2N
    static final byte PART_NxN = 3;
    static final byte PART_2NxnU = 4;
    static final byte PART_2NxnD = 5;
    static final byte PART_nLx2N = 6;
    static final byte PART_nRx2N = 7;

    // Hevc IntraMode
    static final byte INTRA_PLANAR = 0;
    static final byte INTRA_DC = 1;
    static final byte INTRA_ANGULAR10 = 10;
    static final byte INTRA_ANGULAR26 = 26;
    static final byte INTRA_ANGULAR34 = 34;

    /**
     * Indexed by intra mode 0 to 34; the first two entries are 0 because planar and DC use no
     * angle, and the angles fall from 32 at mode 2 to -32 at mode 18 and then rise back to 32 at
     * mode 34.
     */
    static final int[] INTRA_PRED_ANGLES = {
        0, 0, 32, 26, 21, 17, 13, 9, 5, 2, 0, -2, -5, -9, -13, -17, -21, -26, -32,
        -26, -21, -17, -13, -9, -5, -2, 0, 2, 5, 9, 13, 17, 21, 26, 32
    };

    /**
     * The 15 entries line up with modes 11 to 25, the only modes with a negative angle above, and
     * each is 8192 divided by that angle, rounded: mode 13 has angle -9, and 8192 / -9 = -910.2
     * gives -910; mode 18 has angle -32, giving -256.
     */
    static final int[] INV_ANGLES = {
        -4096, -1638, -910, -630, -482, -390, -315, -256, -315, -390, -482, -630, -910, -1638, -4096
    };

    //intraChromaPredMode
    static final int INTRA_CHROMA_PLANAR_OR_34 = 0; //IntraLumaPredMode is 0 or 34
    static final int INTRA_CHROMA_ANGULAR_26_OR_34 = 1; // IntraLumaPredMode is 26 or 34
    static final int INTRA_CHROMA_ANGULAR_10_OR_34 = 2;//IntraLumaPredMode is 10 or 34
    static final int INTRA_CHROMA_DC_OR_34 = 3;//IntraLumaPredMode is 1 or 34
    static final int INTRA_CHROMA_LIKE_LUMA = 4; // other cases

    // Decoder results
    static final int DEC_EOFSEGMENT = 0; // End of frame
    static final int DEC_EOFSTREAM = 1;  // End of Stream
    static final int DEC_ERROR = 2;      // Unspecified Error

    static final int PROFILEMAIN = 0; // Main
    static final int PROFILEMAIN10 = 1; //main10
    static final int FORCEDNONSPLIT = 0;// forced non-split
    static final int FORCEDSPLIT = 1; //forced split
    static final int OPTIONALSPLIT = 2; //optional split

    /**
     * Picture states run from 0 to 4, with 0 meaning nothing done yet; STATE_KEEP_FOR_REFRERENCE
     * keeps that spelling.
     */
    static final int STATE_UNPROCESSED = 0;
    static final int STATE_SOP_METADATA_AVAILABLE = 1;
    static final int STATE_ENCODING = 2;
    static final int STATE_KEEP_FOR_REFRERENCE = 3;
    static final int STATE_SKIPPED = 4;

    static final int ECB =0; // extended coding block
    static final int ETB = 1; // extended transform block


    /**
     * A private constructor together with final means the class cannot be instantiated or
     * extended, so it only serves as a holder of static constants.
     */
    private Type() {}

}
