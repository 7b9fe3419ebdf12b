/*
 * Converts between bytes and standard Base64 text using the A–Z, a–z, 0–9, '+', '/' alphabet with
 * '=' padding. A static block fills a 128-entry reverse table and a 64-entry forward table once,
 * and both encode and decode index them. encode works in 3-byte groups and pads the last group;
 * decode strips whitespace, checks every character and the padding, and returns null rather than
 * throwing on bad input.
 */
package com.ralnorix.jz.crypto;

public final class Base64 {
 private static char padding = 61; //=

 /**
  * Indexed by character code; entries stay -1 for characters outside the alphabet, which is what
  * isBase64Char tests.
  */
 private static byte[] decodeTable = new byte[128];
 private static char[] encodeTable = new char[64];

 static {
  int i;
  for (i = 0; i < 128; ++i) {
   decodeTable[i] = -1;
  }

  for (i = 90; i >= 65; --i) {
   decodeTable[i] = (byte) (i - 65);
  }

  for (i = 122; i >= 97; --i) {
   decodeTable[i] = (byte) (i - 97 + 26);
  }

  for (i = 57; i >= 48; --i) {
   decodeTable[i] = (byte) (i - 48 + 52);
  }

  decodeTable[43] = 62;
  decodeTable[47] = 63;

  for (i = 0; i <= 25; ++i) {
   encodeTable[i] = (char) (65 + i);
  }

  for (i = 26; i <= 51; ++i) {
   encodeTable[i] = (char) (97 + (i - 26));
  }

  for (i = 52; i <= 61; ++i) {
   encodeTable[i] = (char) (48 + (i - 52));
  }

  encodeTable[62] = 43;
  encodeTable[63] = 47;
 }

 /**
  * Encodes data as Base64.
  * @param data the bytes to encode
  * @return the encoded String, "" for empty data, null for null data
  */
 public static String encode(byte[] data) {
  if (data == null) return null;
  String str = "";
  byte first, second, third;
  int fragment;
  int len = data.length;
  // Length is worked out in bits: for 4 input bytes, left is 32, quotient 1 and divisor 8, so the
  // output holds 8 chars, the last group being two data chars and two '='.
  int left = len * 8;
  if (left == 0) return str;
  int divisor = left % 24;
  int quotient = left / 24;
  int charsToBeDecoded = (divisor != 0) ? (quotient + 1) * 4
    : quotient * 4;
  char[] buf = new char[charsToBeDecoded];
  int i = 0, j = 0, k = 0;
  while (i < quotient) {
   first = data[j++];
   second = data[j++];
   third = data[j++];
   byte compl = 0, mid = 0;

   compl = (byte) (second & 15);
   mid = (byte) (first & 3);
   // Shifting a negative byte copies its sign bit; the XOR clears the bits that land in positions
   // 6 and 7, so the byte cast gives the unsigned result. For 0xF0 (-16): -16 >> 2 is -4, XOR 192
   // leaves 0x3C in the low byte, i.e. 60, which equals 240 / 4. The next two steps do the same
   // for 4- and 6-bit shifts.
   fragment = (first & 128) == 0 ? first >> 2 : (first >> 2) ^ 192;
   first = (byte) fragment;
   fragment = (second & 128) == 0 ? second >> 4 : (second >> 4) ^ 240;
   second = (byte) fragment;
   fragment = (third & 128) == 0 ? third >> 6 : (third >> 6) ^ 252;
   byte thirdHigh = (byte) fragment;

   buf[k] = encodeTable[first];
   // The index joins the low 2 bits of the first byte with the high 4 bits of the second, so it
   // stays in 0..63.
   buf[k + 1] = encodeTable[mid << 4 | second];
   buf[k + 2] = encodeTable[compl << 2 | thirdHigh];
   buf[k + 3] = encodeTable[third & 63];
   k += 4;
   i++;
  }
  // A remainder of 8 bits means one leftover byte (two chars plus two '='), and 16 bits means two
  // leftover bytes (three chars plus one '='); a multiple of 24 needs no tail.
  if (divisor == 8) {
   first = data[j++];
   byte mid = (byte) (first & 3);
   fragment = (first & 128) == 0 ? first >> 2 : (first >> 2) ^ 192;
   first = (byte) fragment;
   buf[k] = encodeTable[first];
   buf[k + 1] = encodeTable[mid << 4];
   buf[k + 2] = padding;
   buf[k + 3] = padding;
  } else if (divisor == 16) {
   first = data[j++];
   second = data[j++];
   byte compl = 0, mid = 0;

   compl = (byte) (second & 15);
   mid = (byte) (first & 3);
   fragment = (first & 128) == 0 ? first >> 2 : (first >> 2) ^ 192;
   first = (byte) fragment;
   fragment = (second & 128) == 0 ? second >> 4 : (second >> 4) ^ 240;
   second = (byte) fragment;
   buf[k] = encodeTable[first];
   buf[k + 1] = encodeTable[mid << 4 | second];
   buf[k + 2] = encodeTable[compl << 2];
   buf[k + 3] = padding;
  }
  str = new String(buf);
  return str;
 }

 private static boolean isPadding(char value) {
  return value == padding;
 }

 /**
  * Decodes a Base64 string, skipping spaces, tabs and line breaks.
  * @param base64Buf the encoded string
  * @return the decoded bytes, or null for null or invalid input
  */
 public static byte[] decode(String base64Buf) {
  if (base64Buf == null)
   return null;
  char[] base = null;
  base = base64Buf.toCharArray();
  int len = 0;
  if (base == null) {
   len = 0;
  } else {
   // Whitespace is removed by compacting the array in place; len counts the kept characters, and
   // later reads use only the first len.
   int temp = base.length;
   for (int i = 0; i < temp; i++) {
    boolean flag = base[i] == ' ' || base[i] == '\r' || base[i] == '\n'
      || base[i] == '\t';
    if (flag == false) {
     base[len++] = base[i];
    }
   }
  }
  // After whitespace removal the length must be a multiple of 4, otherwise null; empty or
  // all-whitespace input gives an empty array.
  if ((len % 4) != 0) {
   return null;
  }
  int groups = len / 4;
  if (groups == 0) {
   return new byte[] {};
  }

  // Sized for full groups; cut down later when the last group carries padding.
  byte[] container = new byte[groups * 3];

  int i = 0;
  int x = 0;
  int j;
  // all groups but the last one, which may carry padding
  for (j = 0; j < groups - 1; j++) {
   char c0 = base[i++];
   if (!isBase64Char(c0))
    return null;
   char c1 = base[i++];
   if (!isBase64Char(c1))
    return null;
   char c2 = base[i++];
   if (!isBase64Char(c2))
    return null;
   char c3 = base[i++];
   if (!isBase64Char(c3))
    return null;
   byte b0 = decodeTable[c0];
   byte b1 = decodeTable[c1];
   byte b2 = decodeTable[c2];
   byte b3 = decodeTable[c3];
   // Table values are 0..63, so the shifts never bring in sign bits; the byte casts drop the bits
   // above 8.
   container[x++] = (byte) ((b0 << 2) | (b1 >> 4));
   container[x++] = (byte) ((((b1 & 0xf)) << 4) | ((b2 >> 2) & 0xf));
   container[x++] = (byte) ((b2 << 6) | b3);
  }
  byte b0, b1, b2, b3;
  char c0 = base[i++];
  if (!isBase64Char(c0))
   return null;
  char c1 = base[i++];
  if (!isBase64Char(c1))
   return null;
  char c2 = base[i++];
  char c3 = base[i++];
  // '=' has no table entry, so padding anywhere but the last group fails isBase64Char and yields
  // null.
  if (isBase64Char(c2) && isBase64Char(c3)) {
   b0 = decodeTable[c0];
   b1 = decodeTable[c1];
   b2 = decodeTable[c2];
   b3 = decodeTable[c3];
   container[x++] = (byte) ((b0 << 2) | (b1 >> 4));
   container[x++] = (byte) ((((b1 & 0xf)) << 4) | ((b2 >> 2) & 0xf));
   container[x++] = (byte) ((b2 << 6) | b3);
   return container;
  }
  // c3 == '='
  else if (isPadding(c2) && isPadding(c3)) {
   b0 = decodeTable[c0];
   b1 = decodeTable[c1];
   // With two '=', only the high 2 bits of c1 carry data; nonzero low bits yield null. For indices
   // 16 and 16 the byte is 16 << 2 | 1 = 65.
   if ((b1 & 0xf) != 0)
    return null;
   // After the loop j equals groups - 1, so j * 3 bytes are already decoded and one more is added.
   byte[] temp1 = new byte[j * 3 + 1];
   System.arraycopy(container, 0, temp1, 0, j * 3);
   container = temp1;
   container[x++] = (byte) ((b0 << 2) | (b1 >> 4));
   return container;
  } else if (isBase64Char(c2) && isPadding(c3)) {
   b0 = decodeTable[c0];
   b1 = decodeTable[c1];
   b2 = decodeTable[c2];
   // With one '=', the low 2 bits of c2 must be zero, since two bytes use only 16 of the 18 bits.
   if ((b2 & 3) != 0)
    return null;
   byte[] temp2 = new byte[j * 3 + 2];
   System.arraycopy(container, 0, temp2, 0, j * 3);
   container = temp2;
   container[x++] = (byte) ((b0 << 2) | (b1 >> 4));
   container[x++] = (byte) ((((b1 & 0xf)) << 4) | ((b2 >> 2) & 0xf));
   return container;
  } else {
   // Mixes such as a data char after '=' end here with null.
   return null;
  }
 }

 private static boolean isBase64Char(char base64Char) {
  // The range test keeps chars of 128 and above from indexing past the table.
  return base64Char < 128 && decodeTable[base64Char] != -1;
 }
}
