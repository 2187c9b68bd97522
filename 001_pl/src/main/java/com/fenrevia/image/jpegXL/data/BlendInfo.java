package com.fenrevia.image.jpegXL.data;

import java.io.IOException;

/**
 * Class to store info indicating how to blend the colors of one frame with earlier ones
 */
class BlendInfo {
  //The blend mode used
  final int mode;
  //Index of the extra channel used as alpha
  final int alphaChannel;
  //Whether to clamp the blended values
  final boolean clamp;
  //The source reference frame
  final int source;

  // blending types
  private static final int kReplace = 0;
  private static final int kBlend = 2;
  private static final int kAlphaWeightedAdd = 3;
  private static final int kMul = 4;

  //Default info
  BlendInfo() {
    mode = kReplace;
    alphaChannel = 0;
    clamp = false;
    source = 0;
  }

  //Construct a blend with given parameters
  BlendInfo(final int mode, final int alpha, final boolean clamp, final int source) {
    this.mode = mode;
    this.alphaChannel = alpha;
    this.clamp = clamp;
    this.source = source;
  }

  /**
   * Fields are read in bitstream order, and each conditional read must match the stream layout
   * exactly, or later fields shift.
   */
  BlendInfo(final BitXL bitxl, final boolean alpha, final boolean blendingInfo) throws IOException {
    mode = bitxl.u32(0, 0, 1, 0, 2, 0, 3, 2);

    // The alpha channel index is present only when the image has alpha and the mode uses it.
    // Otherwise it defaults to 0 without reading.
    if (alpha && (mode == kAlphaWeightedAdd || mode == kBlend)) {
      alphaChannel = bitxl.u32(0, 0, 1, 0, 2,
        0, 3, 3);
    } else {
      alphaChannel = 0;
    }

    // bool() comes last in the && chain, so the bit is consumed only when the earlier conditions
    // hold. Reordering the chain would desynchronise the stream.
    clamp = alpha && (mode == kAlphaWeightedAdd || mode == kMul || mode == kBlend) && bitxl.bool();

    // When the mode is kReplace and blendingInfo is set, no bits are read and the source is 0.
    source = (mode == kReplace && blendingInfo) ? 0 : bitxl.u(2);
  }
}
