/*
 * Decodes AV1-style arithmetic-coded symbols from a byte array. Context carries the window dif,
 * the bit count cnt and the range rng, and msac_init must run first to set them and load the first
 * bytes. Each decode computes a split point from rng and a probability, compares it with the top
 * of dif and picks a side. ctx_norm then shifts rng and dif back up and calls ctx_refill once cnt
 * drops below zero. The adaptive forms also update the caller's cdf array in place.
 */
package com.fenrevia.image.avif.data;

class Msac {

    static final int EC_WIN_SIZE = 32;
    static final int EC_PROB_SHIFT = 6;
    static final int EC_MIN_PROB = 4;

    static class Context{
        byte[] buf;//const uint8_t *
        int buf_pos;//const uint8_t *
        int buf_end;//const uint8_t *
        int dif;
        int cnt;
        int rng;
        int allow_update_cdf;
    }

    static void ctx_refill(Context ctx){
        byte[] buf = ctx.buf;
        int buf_pos = ctx.buf_pos;
        int buf_end = ctx.buf_end;

        // Bytes are XORed in at shifts 8 apart, starting at c. At init cnt is -15, so c is 23, and
        // shifts 23, 15 and 7 load three bytes and leave cnt at 9; if the buffer runs out first,
        // the loop stops early and cnt comes out lower.
        final int c = EC_WIN_SIZE - ctx.cnt - 24;
        int dif = ctx.dif;
        int s;
        for(s = c; s >= 0 && buf_pos < buf_end; s -= 8) {
            int vv = buf[buf_pos++] & 0xff;
            dif ^= vv << s;
        }
        ctx.dif = dif;
        ctx.cnt = EC_WIN_SIZE - s - 24;

        ctx.buf_pos = buf_pos;
    }

    static void ctx_norm(Context ctx, int dif, int rng) {
        int d = 15 ^ (31 ^ D.clz(rng));
        ctx.cnt -= d;
        // Adding 1 before the shift and subtracting it after fills the vacated low bits with ones,
        // so dif keeps the all-ones padding that msac_init gave it.
        ctx.dif = ((dif + 1) << d) - 1;
        ctx.rng = rng << d;
        if(ctx.cnt < 0) ctx_refill(ctx);
    }

    /*
     * - 在文档中 Symbol Decoder 查手册
     * - 不更新cdfs
     */
    static int msac_decode_bool_equi(Context ctx){
        final int r = ctx.rng;
        int dif = ctx.dif;
        final int v = ((r >> 8)<<7) + EC_MIN_PROB;
        final int vw = v << (EC_WIN_SIZE - 16);
        // The compare is unsigned because dif can have bit 31 set. On ret 1 the upper part is
        // taken, vw is removed from dif and the range becomes r - v; otherwise the range becomes
        // v. The returned bit is the inverse of ret.
        final int ret = Integer.compareUnsigned(dif, vw) >= 0 ? 1:0;
        dif-=ret * vw;
        int v_res = v + ret * (r - 2*v);
        ctx_norm(ctx, dif, v_res);
        return ret == 0 ? 1:0; //1 =  !ret
    }

    /*
     * - 在文档中 Symbol Decoder 查手册
     * - 不更新cdfs
     */
    static int msac_decode_bool(Context ctx, int f){
        final int r = ctx.rng;
        int dif = ctx.dif;
        // f >> 6 scales the probability down: with r = 32768 and f = 16384, v = (128 * 256 >> 1) +
        // 4 = 16388.
        final int v = ((r >> 8) * (f >> EC_PROB_SHIFT) >> 1 ) + EC_MIN_PROB;
        final int vw = v << (EC_WIN_SIZE - 16);
        final int ret = Integer.compareUnsigned(dif, vw) >= 0 ? 1:0;
        dif-=ret * vw;
        int v_res = v + ret * (r - 2*v);
        ctx_norm(ctx, dif, v_res);
        return ret == 0 ? 1:0; //1 =  !ret
    }

    /**
     * Maps v onto values around r: with r = 5, v = 0, 1, 2, 3 give 5, 4, 6, 3, and any v above 10
     * is returned as is.
     */
    static int inv_recenter(int r, int v){
        if(v > r << 1)
            return v;
        else if((v & 1) == 0)
            return (v>>1) + r;
        else
            return r - ((v+1) >> 1);
    }

    static int msac_decode_bools(Context ctx, int n) {
        int v = 0;
        while ((n --) != 0)
            v = (v << 1) | msac_decode_bool_equi(ctx);
        return v;
    }

    static int msac_decode_uniform(Context ctx, int n) {
        final int l = D.ulog2(n) + 1;
        final int m = (1 << l) - n;
        final int v = msac_decode_bools(ctx, l - 1);
        return v < m ? v : (v << 1) - m + msac_decode_bool_equi(ctx);
    }

    static int msac_decode_subexp(Context ctx, int ref, int n, int k) {
        int offset = 0;
        if (msac_decode_bool_equi(ctx)!=0) {
            if (msac_decode_bool_equi(ctx)!=0) {
                k += msac_decode_bool_equi(ctx) + 1;
            }
            offset = 1 << k;
        }
        int v = msac_decode_bools(ctx, k) + offset;
        return ref * 2 <= n ? inv_recenter(ref, v) :
                n - 1 - inv_recenter(n - 1 - ref, v);
    }

    static int msac_decode_symbol_adapt(Context ctx, int[] cdf, int n_symbols){
        int c = ctx.dif >>> (EC_WIN_SIZE - 16);
        int r = ctx.rng >> 8;
        int u, v = ctx.rng;
        int val= -1;
        do{
            val++;
            u = v;
            v = r * (cdf[val] >> EC_PROB_SHIFT);
            v >>= 1;
            // The loop ends at val = n_symbols at the latest, because cdf[n_symbols] holds the
            // count (at most 32), whose >> 6 is 0. That makes v 0, and c is never negative.
            v += EC_MIN_PROB * (n_symbols - val);
        }while(c < v);
        ctx_norm(ctx, ctx.dif - (v << (EC_WIN_SIZE - 16)), u - v);

        if(ctx.allow_update_cdf != 0){
            int i, count = cdf[n_symbols];
            final int rate = 4 + (count >> 4) + (n_symbols > 2 ? 1 : 0);
            for(i = 0; i < val; i++)
                cdf[i] += (32768 - cdf[i]) >> rate;
            for(; i < n_symbols; i++)
                cdf[i] -= cdf[i] >> rate;
            cdf[n_symbols] = count + (count < 32 ? 1:0);
        }
        return val;
    }

    static int msac_decode_bool_adapt(Context ctx, int[] cdf){
        int bit = msac_decode_bool(ctx, cdf[0]);
        if(ctx.allow_update_cdf != 0){
            final int count = cdf[1];
            final int rate = 4 + (count >> 4);
            if(bit != 0)
                cdf[0] += (32768 - cdf[0]) >> rate;
            else
                cdf[0] -= cdf[0] >> rate;
            cdf[1] = count + (count < 32 ? 1:0);
        }
        return bit;
    }

    // 高位 token：每次解码 0~3，值为 3 时继续解码下一段
    int msac_decode_hi_tok_c(Context ctx, int[] cdf){
        int tok_br = msac_decode_symbol_adapt(ctx, cdf, 3);
        int tok = 3 + tok_br;
        if(tok_br == 3){
            tok_br = msac_decode_symbol_adapt(ctx, cdf, 3);
            tok = 6 + tok_br;
            if(tok_br == 3){
                tok_br = msac_decode_symbol_adapt(ctx, cdf, 3);
                tok = 9 + tok_br;
                if(tok_br == 3)
                    tok = 12 + msac_decode_symbol_adapt(ctx, cdf, 3);
            }
        }
        return tok;
    }

    void msac_init(Context ctx, byte[] data, int sz, int disable_cdf_update_flag){
        ctx.buf = data;
        ctx.buf_pos = 0;
        ctx.buf_end = data.length;
        ctx.dif = (1 << (EC_WIN_SIZE - 1)) - 1;
        ctx.rng = 32768;
        ctx.cnt = -15;
        ctx.allow_update_cdf = disable_cdf_update_flag == 0 ? 1 : 0;
        ctx_refill(ctx);
    }
}
