/*
 * Per-tile holders: State pairs a CDF context and an Msac decoder with the tile's row and column
 * bounds and its quantizer and loop-filter arrays. Group marks a tile range from start to end,
 * which Obu.parse_tile_hdr fills.
 */
package com.fenrevia.image.avif.data;

class Tile {

    static class Context{

    }

    static class State{
        Cdef.Context cdf;
        Msac.Context msac;

        //图片 行 列 的起止值
        int tiling_col_start, tiling_col_end;
        int tiling_row_start, tiling_row_end;

        int tiling_col, row;
        int[][] lowest_pixel = new int[7][2];
        int[][][] dqmem = new int[8][3][2];
        int[][] dq = new int[3][2];
        int last_qidx;
        int[] last_delta_lf = new int[4];
        int[][][][] lflvlmem = new int[8][4][8][2];
        int[][][] lflvl = new int[4][8][2];
    }

    static class Header{

    }

    static class Group {
        Av1.Data data;
        int start, end;
    }
}
