package com.itextpdf.text.reader;

import com.itextpdf.text.BaseColor;

/**
 * A record read from the stream: its type, and the size and color that subclasses such as
 * {@link Header} report.
 */
public class Chunk {
  /**
   * Set by subclasses; Header sets 2.
   */
  public int type;

  /**
   * Defaults for chunks without their own values: white and size 0.
   */
  public BaseColor getColor() {
    return BaseColor.WHITE;
  }

  public int getSize() {
    return 0;
  }
}
