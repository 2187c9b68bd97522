/*
 * Holds the fields of a parsed AV1 sequence header, which Obu.parse_seq_hdr fills in. Flags are
 * ints holding 0 or 1, while screen_content_tools and force_integer_mv may also hold 2. Each
 * OperatingPoint pairs with the OperatingParameterInfo at the same index, and both arrays are
 * sized for the up to 32 points that a 5-bit count allows.
 */
package com.fenrevia.image.avif.data;

class Sequence {

    static class Header {
        int profile; //0~2
        int max_width, max_height;
        int layout; //enum DAV1D_PixelLayout 0~3
        // enum DAV1D_ColorPrimaries
        int pri;
        // enum DAV1D_TransferCharacteristics
        int trc;
        // enum DAV1D_MatrixCoefficients
        int mtrx;
        int chr; // enum DAV1D_ChromaSamplePosition
        int hbd; //位深 0:8bpc 1:10bpc 2:12bpc
        int color_range;
        int num_operating_points;
        OperatingPoint[] operating_points = new OperatingPoint[32];

        int still_picture;
        int reduced_still_picture_header;
        int timing_info_present;
        int num_units_in_tick;
        int time_scale;
        int equal_picture_interval;
        int num_ticks_per_picture;
        int decoder_model_info_present;
        /**
         * Bit widths of 1 to 32, used to read each operating point's buffer delays.
         */
        int encoder_decoder_buffer_delay_length;
        int num_units_in_decoding_tick;
        int buffer_removal_delay_length;
        int frame_presentation_delay_length;
        int display_model_info_present;
        int width_n_bits, height_n_bits;
        int frame_id_numbers_present;
        int delta_frame_id_n_bits;
        int frame_id_n_bits;
        int sb128;
        int filter_intra;
        int intra_edge_filter;
        int inter_intra;
        int masked_compound;
        int warped_motion;
        int dual_filter;
        int order_hint;
        int jnt_comp;
        int ref_frame_mvs;
        int screen_content_tools;
        int force_integer_mv;
        int order_hint_n_bits;
        int super_res;
        int cdef;
        int restoration;
        /**
         * Outside monochrome, ss_hor and ss_ver are 1 when chroma is halved in that direction:
         * both set give layout 1 (4:2:0), and horizontal alone gives layout 2 (4:2:2).
         */
        int ss_hor, ss_ver, monochrome;
        int color_description_present;
        int separate_uv_delta_q;
        int film_grain_present;
        OperatingParameterInfo[] operating_parameter_info = new OperatingParameterInfo[32];
    }

    static class OperatingPoint {
        int major_level, minor_level;
        int initial_display_delay;
        int idc;
        int tier;
        int decoder_model_param_present;
        int display_model_param_present;
    }

    static class OperatingParameterInfo {
        int decoder_buffer_delay;
        int encoder_buffer_delay;
        int low_delay_mode;
    }

}
