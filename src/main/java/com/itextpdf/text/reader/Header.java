package com.itextpdf.text.reader;

import com.itextpdf.text.BaseColor;

import java.io.IOException;

/**
 * Chunk header holding a size and a color.
 */
public class Header extends Chunk {
  /** Size value read from the header. */
  public int size = 0;

  /** Color read from the header. */
  public BaseColor color = BaseColor.WHITE;

  public Header() {
    this.type = 2;
  }

  @Override
  public BaseColor getColor() {
    return color;
  }

  @Override
  public int getSize() {
    return size;
  }

  /**
   * Reads the header fields from the given reader.
   *
   * @param input Reader to read from.
   * @throws IOException if reading from the underlying stream fails
   */
  public void read(LittleEndianReader input) throws IOException {
    size = input.readUnsignedShort();
    color = input.readRgbColor();
    // Trailing field, read and discarded
    input.readUnsignedShort();
  }
}
