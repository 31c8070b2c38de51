/*
 * Reads little-endian unsigned bytes, shorts, signed shorts, 32-bit ints and RGB colors from a
 * stream, adding each value's width to a running byte count before reading it. Header.read calls
 * it in order: an unsigned short, a four-byte color, then a discarded short.
 */
package com.itextpdf.text.reader;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Utilities;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads little-endian values from a stream and counts the bytes consumed.
 */
public class LittleEndianReader {
  /**
   * Counts the bytes each call asks for, and grows even when the stream has ended.
   */
  public int position;
  public InputStream input;

  public LittleEndianReader(InputStream input) {
    this.input = input;
  }

  public int getPosition() {
    return position;
  }


  public int readUnsignedByte() throws IOException {
    position++;
    return input.read() & 0xff;
  }

  public BaseColor readRgbColor() throws IOException {
    final int r = readUnsignedByte();
    final int g = readUnsignedByte();
    final int b = readUnsignedByte();

    // Read a dummy byte for alignment purposes
    readUnsignedByte();

    return new BaseColor(r, g, b);
  }

  public int readInt() throws IOException {
    position += 4;
    int result = input.read();
    // The position has already moved by 4 when end of stream yields 0 here.
    if (result < 0) return 0;

    int result2 = result + (input.read() << 8);
    int result3 = result2 + (input.read() << 16);
    return result3 + (input.read() << 24);
  }

  public int readSignedShort() throws IOException {
    int val = readUnsignedShort();
    // Two's-complement conversion: 0xFFFF, which is 65535, becomes -1.
    return val > 32767 ? val - 65536 : val;
  }

  public int readUnsignedShort() throws IOException {
    position += 2;
    int result = input.read();
    if (result < 0) return 0;

    // The first byte is low: bytes 0x34 then 0x12 give 0x1234.
    int result2 = result + (input.read() << 8);
    return 0xFFFF & result2;
  }

  public void skip(int distance) throws IOException {
    position += distance;
    Utilities.skip(input, distance);
  }
}
