/*
 * Reads AV1 bitstream headers through a GBit bit reader. parse_sequence_header walks the OBUs in a
 * byte array and hands each sequence header OBU to parse_seq_hdr. That method fills a
 * Sequence.Header field by field and ends with check_trailing_bits. read_frame_size and
 * parse_tile_hdr read frame dimensions and a tile group's tile range into an Av1.Context. Every
 * read advances the one shared reader, so fields must be read in exactly the order written;
 * failures come back as negated errno codes, with 0 meaning success.
 */
package com.fenrevia.image.avif.data;

class Obu {
    String obuName;
    int obuValue;

    /**
     * These are the numeric codes of the POSIX errors EINVAL and ENOENT; DAV1D_ERR negates them,
     * so a negative result is an error and 0 is success.
     */
    static final int EINVAL = 22;
    static final int ENOENT = 2;

    static final int DAV1D_ERR(int e){
        return -e;
    }

    // strict_std_compliance 非0 时校验尾部比特，不合规则返回错误
    static int check_trailing_bits(GBit gb, int strict_std_compliance){
        // The trailing one bit is read even outside strict mode, so the reader advances the same
        // way in both modes.
        final int trailing_one_bit = gb.get_bit();
        if (strict_std_compliance == 0) return 0;
        if(trailing_one_bit == 0 || gb.state != 0)
            return DAV1D_ERR(EINVAL);

        // Zero bytes are trimmed from the end of the remaining data, and any nonzero byte left
        // after the trailing bit makes the check fail.
        int size = gb.ptr_end - gb.ptr;
        while(size > 0 && gb.data[gb.ptr + size - 1] == 0)
            size--;
        return size != 0? DAV1D_ERR(EINVAL) : 0;
    }

    /*
     * 序列头
     * 解析数据到 seq_header
     */
    static int parse_seq_hdr(Sequence.Header hdr, GBit gb, int strictMode){
        hdr.profile = gb.get_bits(3);

        hdr.still_picture = gb.get_bit();
        hdr.reduced_still_picture_header = gb.get_bit();
        // A reduced header carries only one operating point with its level, and its display delay
        // is fixed at 10. Timing and decoder model fields are not read and keep their values.
        if(hdr.reduced_still_picture_header != 0){
            hdr.num_operating_points = 1;
            hdr.operating_points[0].major_level = gb.get_bits(3);
            hdr.operating_points[0].minor_level = gb.get_bits(2);
            hdr.operating_points[0].initial_display_delay = 10;
        }else{
            hdr.timing_info_present = gb.get_bit();
            if(hdr.timing_info_present != 0){
                hdr.num_units_in_tick = gb.get_bits(32);
                hdr.time_scale = gb.get_bits(32);
                hdr.equal_picture_interval = gb.get_bit();
                if(hdr.equal_picture_interval != 0){
                    final int num_ticks_per_picture = gb.get_vlc();
                    hdr.num_ticks_per_picture = num_ticks_per_picture + 1;
                }

                hdr.decoder_model_info_present = gb.get_bit();
                if(hdr.decoder_model_info_present != 0){
                    // These 5-bit lengths are stored plus one, giving 1 to 32, and serve as the
                    // bit widths for the per-point buffer delays read below.
                    hdr.encoder_decoder_buffer_delay_length = gb.get_bits(5) + 1;
                    hdr.num_units_in_decoding_tick = gb.get_bits(32);
                    hdr.buffer_removal_delay_length = gb.get_bits(5) + 1;
                    hdr.frame_presentation_delay_length = gb.get_bits(5) + 1;
                }
            }

            hdr.display_model_info_present = gb.get_bit();
            // Adding one gives 1 to 32 points, which fits the 32-slot arrays in Sequence.Header.
            hdr.num_operating_points = gb.get_bits(5) + 1;
            for (int i = 0; i < hdr.num_operating_points; i++) {
                Sequence.OperatingPoint op = hdr.operating_points[i];
                op.idc = gb.get_bits(12);
                // The major level is stored offset by 2, so it runs 2 to 9; the tier bit exists
                // only above level 3.
                op.major_level = 2 + gb.get_bits(3);
                op.minor_level = gb.get_bits(2);
                if(op.major_level > 3)
                    op.tier = gb.get_bit();
                if(hdr.decoder_model_info_present != 0){
                    op.decoder_model_param_present = gb.get_bit();
                    if(op.decoder_model_param_present != 0){
                        Sequence.OperatingParameterInfo opi = hdr.operating_parameter_info[i];
                        opi.decoder_buffer_delay =
                                gb.get_bits(hdr.encoder_decoder_buffer_delay_length);
                        opi.encoder_buffer_delay =
                                gb.get_bits(hdr.encoder_decoder_buffer_delay_length);
                        opi.low_delay_mode = gb.get_bit();
                    }
                }
                if(hdr.display_model_info_present != 0)
                    op.display_model_param_present = gb.get_bit();
                // Four bits plus one give 1 to 16; without display model parameters the delay
                // defaults to 10.
                op.initial_display_delay = op.display_model_param_present != 0 ?
                        gb.get_bits(4) + 1 : 10;
            }
        }
        // Field widths run 1 to 16 bits, and each maximum size is the read value plus one, so a
        // 16-bit width allows up to 65536.
        hdr.width_n_bits = gb.get_bits(4) + 1;
        hdr.height_n_bits = gb.get_bits(4) + 1;
        hdr.max_width = gb.get_bits(hdr.width_n_bits) + 1;
        hdr.max_height = gb.get_bits(hdr.height_n_bits) + 1;
        if(hdr.reduced_still_picture_header == 0){
            hdr.frame_id_numbers_present = gb.get_bit();
            if(hdr.frame_id_numbers_present != 0){
                hdr.delta_frame_id_n_bits = gb.get_bits(4) + 2;
                // Example: a 4-bit value of 3 gives a delta width of 5, and a 3-bit value of 2
                // then gives 2 + 5 + 1 = 8 bits.
                hdr.frame_id_n_bits = gb.get_bits(3) + hdr.delta_frame_id_n_bits + 1;
            }
        }
        hdr.sb128 = gb.get_bit();
        hdr.filter_intra = gb.get_bit();
        hdr.intra_edge_filter = gb.get_bit();
        if(hdr.reduced_still_picture_header != 0){
            hdr.screen_content_tools = 2;
            hdr.force_integer_mv = 2;
        }else{
            hdr.inter_intra = gb.get_bit();
            hdr.masked_compound = gb.get_bit();
            hdr.warped_motion = gb.get_bit();
            hdr.dual_filter = gb.get_bit();
            hdr.order_hint = gb.get_bit();
            if(hdr.order_hint != 0){
                hdr.jnt_comp = gb.get_bit();
                hdr.ref_frame_mvs = gb.get_bit();
            }
            // A set first bit stores 2 without reading a second bit; otherwise the next bit gives
            // 0 or 1. force_integer_mv is read the same way, but only when screen_content_tools is
            // nonzero, and is 2 otherwise.
            hdr.screen_content_tools = gb.get_bit() != 0 ? 2 : gb.get_bit();
            hdr.force_integer_mv = hdr.screen_content_tools != 0 ? gb.get_bit() != 0 ? 2 : gb.get_bit() :
                    2;
            // Stored plus one, so the width is 1 to 8 bits.
            if(hdr.order_hint != 0) hdr.order_hint_n_bits = gb.get_bits(3) + 1;
        }
        hdr.super_res = gb.get_bit();
        hdr.cdef = gb.get_bit();
        hdr.restoration = gb.get_bit();
        hdr.hbd = gb.get_bit();
        // Only profile 2 with the first bit set reads a second bit, so hbd reaches 2 only there.
        if(hdr.profile == 2 && hdr.hbd != 0)
            hdr.hbd += gb.get_bit();
        // Profile 1 reads no monochrome bit and keeps the field's existing value.
        if(hdr.profile != 1) hdr.monochrome = gb.get_bit();
        hdr.color_description_present = gb.get_bit();
        if(hdr.color_description_present != 0){
            hdr.pri = gb.get_bits(8);
            hdr.trc = gb.get_bits(8);
            hdr.mtrx = gb.get_bits(8);
        }else{
            hdr.pri = 2;
            hdr.trc = 2; //DAV1D_TRC_UNKNOWN
            hdr.mtrx = 2; //DAV1D_MC_UNKNOWN
        }
        // Monochrome streams get layout 0 with both subsampling flags set, and no chroma position
        // is read.
        if(hdr.monochrome != 0){
            hdr.color_range = gb.get_bit();
            hdr.layout = 0; // I400
            hdr.ss_ver = hdr.ss_hor = 1;
            hdr.chr = 0;
        }else{
            // BT.709 primaries with the sRGB transfer and the identity matrix imply full-range
            // 4:4:4, so no range bit is read.
            if(hdr.pri == 1 /*DAV1D_COLOR_PRI_BT709*/ &&
            hdr.trc == 13 /*DAV1D_TRC_SRGB*/ &&
            hdr.mtrx == 0 /*DAV1D_MC_IDENTITY*/)
            {
                hdr.layout = 3; //I444
                hdr.color_range = 1;
            }else{
                hdr.color_range = gb.get_bit();
                // Profile 0 is always 4:2:0 and profile 1 is 4:4:4. Profile 2 reads subsampling
                // bits only at hbd 2; otherwise it sets ss_hor = 1 and leaves ss_ver unchanged.
                // Profiles 3 to 7 match no case and leave layout as it was.
                switch (hdr.profile) {
                    case 0:
                        hdr.layout = 1; //I420
                        hdr.ss_ver = hdr.ss_hor = 1;
                        break;
                    case 1:
                        hdr.layout = 3; //I444
                        break;
                    case 2:
                        if(hdr.hbd == 2){
                            hdr.ss_hor = gb.get_bit();
                            if(hdr.ss_hor != 0)
                                hdr.ss_ver = gb.get_bit();
                        }else
                            hdr.ss_hor = 1;
                        hdr.layout = hdr.ss_hor != 0 ?
                                hdr.ss_ver != 0 ? 1 //I420
                                        : 2 //I422
                                : 3; //I444
                        break;
                }
                // The 2-bit chroma position is read only when both directions are subsampled.
                hdr.chr = hdr.ss_hor!=0 & hdr.ss_ver!=0 ? gb.get_bits(2) : 0;
            }
        }
        if(hdr.monochrome == 0) hdr.separate_uv_delta_q = gb.get_bit();
        hdr.film_grain_present = gb.get_bit();

        // The header's result is the trailing-bit check, which always returns 0 in non-strict
        // mode.
        return check_trailing_bits(gb, strictMode);
    }

    /*
     * 解析数据 data 转换成 对象 Sequence.Header
     */
    static int parse_sequence_header(Sequence.Header out, byte[] bytes, int sz){
        // Each pass reads one OBU header: the forbidden bit, a 4-bit type, and the extension and
        // size flags. It then skips one reserved bit, plus 8 extension bits when present.
        GBit gb = new GBit(bytes);
        int found = 0;
        do {
            gb.get_bit(); //obu_forbidden_bit
            final int type = gb.get_bits(4);
            final int has_extension = gb.get_bit();
            final int has_length_field = gb.get_bit();
            gb.get_bits(1 + 8 * has_extension); // skip
            // Without a size field the OBU runs to the end of the buffer, so the loop ends after
            // it.
            int obu_end = gb.ptr_end;
            if (has_length_field != 0) {
                final long len = gb.get_uleb128();
                // A negative or over-long size rejects the whole buffer.
                if (len < 0 || len > gb.ptr_end - gb.ptr)
                    return DAV1D_ERR(EINVAL);
                obu_end = gb.ptr + (int)len;
            }

            switch (type) {
                case 1: //OBU_SEQ_HDR
                    // Strict checks are off here and the return value is not used. The loop keeps
                    // going after a match, so a later sequence header overwrites out.
                    parse_seq_hdr(out, gb, 0); //check_for_errors = 0
                    found = 1;
                    gb.bytealign_get_bits();
                    break;
                default:
                    break;
            }

            // Moving ptr to obu_end skips whatever was left unread, including the whole body of
            // any OBU type other than 1.
            gb.ptr = obu_end;

        }while (gb.ptr < gb.ptr_end);

        // ENOENT is returned when no sequence header OBU was seen.
        return found != 0 ? 0 : DAV1D_ERR(ENOENT);
    }

    /**
     * Up to 7 flags pick a reference. The first set flag copies that reference's coded and render
     * size and returns without reading render-size bits. When no flag is set, or use_ref is 0, the
     * size comes from the stream or from the sequence maximum.
     */
    static int read_frame_size(Av1.Context ctx, GBit gb, int use_ref){
        final Sequence.Header seqhdr = ctx.seq_hdr;
        final Frame.Header hdr = ctx.frame_hdr;

        if (use_ref != 0) {
            for (int i = 0; i < 7; i++) {
                if (gb.get_bit() != 0) {
                    Thread.Picture ref = ctx.refs[ctx.frame_hdr.refidx[i]].p;

                    hdr.width[1] = ref.p.frame_hdr.width[1];
                    hdr.height = ref.p.frame_hdr.height;
                    hdr.render_width = ref.p.frame_hdr.render_width;
                    hdr.render_height = ref.p.frame_hdr.render_height;
                    hdr.super_res_enabled = seqhdr.super_res != 0 && gb.get_bit() != 0 ? 1 : 0;
                    if (hdr.super_res_enabled != 0) {
                        // d runs 9 to 16, and width[1] is scaled by 8/d with rounding, but never
                        // below min(16, width[1]). For example, 1920 with d = 16 gives (15360 + 8)
                        // / 16 = 960, while 10 gives 5, which is raised to 10.
                        final int d = hdr.super_res_width_scale_denominator =
                                9 + gb.get_bits(3);
                        hdr.width[0] = Math.max((hdr.width[1] * 8 + (d >> 1)) / d,
                                Math.min(16, hdr.width[1]));
                    } else {
                        // A denominator of 8 means no scaling.
                        hdr.super_res_width_scale_denominator = 8;
                        hdr.width[0] = hdr.width[1];
                    }
                    return 0;
                }
            }
        }

        if (hdr.frame_size_override != 0) {
            hdr.width[1] = gb.get_bits(seqhdr.width_n_bits) + 1;
            hdr.height = gb.get_bits(seqhdr.height_n_bits) + 1;
        } else {
            hdr.width[1] = seqhdr.max_width;
            hdr.height = seqhdr.max_height;
        }
        hdr.super_res_enabled = seqhdr.super_res != 0 && gb.get_bit() != 0 ? 1 : 0;
        if (hdr.super_res_enabled != 0) {
            final int d = hdr.super_res_width_scale_denominator =
                    9 + gb.get_bits(3);
            hdr.width[0] = Math.max((hdr.width[1] * 8 + (d >> 1)) / d,
                    Math.min(16, hdr.width[1]));
        } else {
            hdr.super_res_width_scale_denominator = 8;
            hdr.width[0] = hdr.width[1];
        }
        hdr.have_render_size = gb.get_bit();
        if (hdr.have_render_size != 0) {
            // 16 bits plus one give 1 to 65536.
            hdr.render_width = gb.get_bits(16) + 1;
            hdr.render_height = gb.get_bits(16) + 1;
        } else {
            hdr.render_width = hdr.width[1];
            hdr.render_height = hdr.height;
        }
        return 0;
    }

    /**
     * Returns the smallest k with sz << k >= tgt: sz = 4 and tgt = 10 give 2, since 16 >= 10, and
     * any tgt <= sz gives 0.
     */
    static int tile_log2(int sz, int tgt){
        int k;
        for(k = 0; (sz << k) < tgt; k++);
        return k;
    }

    /**
     * Fills the tile group slot at ctx.n_tile_data without advancing that index. With more than
     * one tile, a flag decides whether start and end indices follow, each tiling_log2_cols +
     * tiling_log2_rows bits wide; otherwise the group spans tiles 0 to n_tiles - 1.
     */
    static void parse_tile_hdr(Av1.Context ctx, GBit gb) {
        final int n_tiles = ctx.frame_hdr.tiling_cols * ctx.frame_hdr.tiling_rows;

        final int have_tile_pos = n_tiles > 1 ? gb.get_bit() : 0;

        if (have_tile_pos != 0) {
            final int n_bits = ctx.frame_hdr.tiling_log2_cols +
                    ctx.frame_hdr.tiling_log2_rows;
            ctx.tile[ctx.n_tile_data].start = gb.get_bits(n_bits);
            ctx.tile[ctx.n_tile_data].end = gb.get_bits(n_bits);
        } else {
            ctx.tile[ctx.n_tile_data].start = 0;
            ctx.tile[ctx.n_tile_data].end = n_tiles - 1;
        }
    }
}
