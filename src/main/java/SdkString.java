public class SdkString
{

    private static String logPrefix = null;
    byte[] bytes;
    int offset;
    short length;
    byte encoding;

    static {
        if (Flags.isDebugEnabled()) {
            logPrefix = "SDKString::";
        }
    }

    /**
    * Copies characters from the src byte array to the destination byte array.
    * When the encodings differ, each single-byte source character is widened to
    * two bytes, unless the source is encoding 1 and the destination is not
    * encoding 0; otherwise the bytes are copied directly.
    *
     * @param src       the byte array holding the bytes to convert
     * @param srcPos    the index in src of the first byte to convert
     * @param dst       the destination array to copy the converted bytes into
     * @param dstPos    the index in dst to copy the first converted byte into
     * @param length    the number of characters to convert and copy into the destination
     * @param srcEncoding the encoding of the src array
     * @param dstEncoding the desired encoding of the bytes going into the dst array
     *
     * @return the number of bytes for length characters in the destination encoding
     */
    private static int convertBytes(byte[] src, int srcPos, byte[] dst, int dstPos, short length, int srcEncoding, int dstEncoding)
    {
        if (Flags.isDebugEnabled()) {
            // only some encoding pairs are supported
            if ((srcEncoding != dstEncoding) && (srcEncoding != 1) && (dstEncoding != 0)) {
                // When debug is off this check is skipped and the conversion runs anyway.
                Trace.print(logPrefix + "convertBytes::method does not support copy from encoding: " +
                                srcEncoding + " to encoding: " + dstEncoding +
                                "; please contact the SDK team as this scenario should be protected in all public methods!",
                                4);
            }
        }

        // number of bytes in the destination encoding
        int nBytes = (dstEncoding == 0) ? (length << 1) : length;
        // Bytes are copied directly when the encodings match, or when the source is 1 and the
        // destination is not 0.
        if (srcEncoding == dstEncoding || (srcEncoding == 1 && dstEncoding != 0)) {
            // no need to convert -> do straight byte copy
            System.arraycopy(src, srcPos, dst, dstPos, nBytes);
        }
        else {
            short c;
            for (int i = srcPos; i < srcPos + length; i++) {
                // widen each single-byte source char to two bytes, high byte first
                c = (short)(src[i] & 0xFF);
                if (c > 127) {    // decode characters above 127
                    c = Trace.decodeChar(c);
                }
                dst[dstPos++] = (byte) (c >> 8);
                dst[dstPos++] = (byte) c;
            }
        }
        return nBytes;
    }

    
    /*
    ** OBJECT LIFETIME MANAGEMENT
    */
    
    public SdkString() { 
        // internal ctor; fields are set by the caller
    }
    
    public SdkString(String str) {
        // Encoding
        encoding = 1;
        
        // Set offset
        offset = 0;
        
        // Get size and allocate
        length = (short)str.length();
        // Each char is cut down to its low byte, so chars above 255 lose their high bits.
        bytes = new byte[length];

        // Copy chars
        for (int i=0; i < length; i ++) {
            bytes[i] = (byte) str.charAt(i);
            if (str.charAt(i) > 127 && Flags.isDebugEnabled()) {
                Trace.print(logPrefix + "constructor::char: " + str.charAt(i) + " at index: " + i + " of String: " + str + " is above ASCII range, it's representation is undefined!", 3);
            }
        }
    }
    
    public SdkString(char chars[], int count, int size) {
        // chars <- array of chars for the string
        // count <- first index of chars to copy
        // size  <- string length; chars are copied up to this index
        
        // Encoding
        encoding = 0;
        
        // Set offset
        offset = 0;
            
        // Get size and allocate
        length = (short)size;
        // Buffer holds size two-byte chars. Slots before count are left zero, but length still
        // counts them.
        bytes = new byte[size << 1];
        
        // Copy chars
        for (int i=count; i < size; i++) {
            bytes[i << 1] = (byte) (chars[i] >> 8);
            bytes[(i << 1) + 1] = (byte)chars[i];
        }
    }
    
    /**
     * Constructor - creates an empty mutable SDKString with the desired encoding type.
     *
     * @param size      - the initial size of the buffer in characters
     * @param encoding  - the desired encoding of the String buffer
     */
    public SdkString(int size, int encoding) {
        if (Flags.isDebugEnabled()) {
            Trace.print(logPrefix + "constructor::creating an empty SDKString for use as a buffer w/ capacity: " + size + " ,encoding: " + encoding, 1);
        }
        // make this string mutable and set the encoding
        this.encoding = (byte)(encoding | 0xffffff80);
        
        // allocate an empty buffer
        bytes = new byte[(encoding == 0) ? (size << 1) : (int)size];
       
        // buffer has not been initialized yet
        offset = 0;
        length = 0;
    }

    
    /*
    ** PUBLIC INTERFACE
    */
    
    /**
     * Indicates whether this is a mutable buffer (true) or is string (false).  This
     * will be deterministic based upon construction method.  
     *
     * @return true if this string is a mutable buffer; false if this is a string.
     */
    public boolean isMutable() {
        // 0x8<<28 is the sign bit after the byte is widened to int, which is the same bit as 0x80
        // in the byte.
        return (encoding & 0x8<<28) != 0 ? true : false; // sign bit set -> this is mutable
    }
    
    /**
     * Appends a SDKString onto the end of this mutable buffer String.
     * <br><br>
     * Nothing is appended when this string is not mutable, or when the encodings
     * differ while the source is not encoding 1 and this buffer is not encoding 0.
     *
     * @param str the SDKString object to be appended onto the end of this SDKString
     *        buffer
     *
     * @return this SDKString object
     */
    public SdkString append2(SdkString str) {
        if (Flags.isDebugEnabled()) {
            Trace.print(logPrefix + "append::appending str: " + str.toString() + " onto this: " + this.toString(), 1);
        }
        
        if (!this.isMutable()) {
            // this buffer is a string, not possible to append to a string
            if (Flags.isDebugEnabled()) {
                Trace.print(logPrefix + "append::this is not a mutable SDKString, cannot append. " +
                        "To create a mutable (buffer) SDKString, use SDKString(int,int)", 4);
            }
            return this;
        }
        
        // refuse incompatible encodings
        byte dstEncoding = (byte)this.getEncoding(),
        srcEncoding = (byte)str.getEncoding();
        // This is the same pair rule convertBytes follows, so refused appends never reach it.
        if ((srcEncoding != dstEncoding) && (srcEncoding != 1) && (dstEncoding != 0)) {
            // return early - fail - no copy
            if (Flags.isDebugEnabled()) {
                Trace.print(logPrefix + "append::unable to append SDKString w/ encoding: " +
                        srcEncoding + " onto SDKString w/ encoding: " + dstEncoding, 4);
            }
            return this;
        }
        
        // grab the current end of the buffer
        int dstPos = this.offset + ((dstEncoding == 0) ?
                                    (int)(this.length << 1) : this.length);
        
        if (Flags.isDebugEnabled()) {
            // ensure the input String will fit
            int multiplier = ((dstEncoding == 0) ? 2 : 1);
            
            // Capacity is checked only in debug builds; a release append that overflows fails at
            // the array bounds.
            if ((dstPos + (multiplier * str.length)) > bytes.length) {
                Trace.print(logPrefix + "append::buffer overflow; " +
                        "this buffer has size(bytes): " + bytes.length + " , and contained: " + dstPos + " bytes" +
                        " prior to appending str: " + str.toString() + " containing " + (multiplier * str.length) + " bytes",
                        4);
            }
        }
        
        this.convertBytes(str.bytes, str.offset, bytes, dstPos, str.length, srcEncoding, dstEncoding);
        
        // update this buffer's new length
        this.length += str.length;
        
        return this;
    }

            
    /**
     * Appends a JAVA String onto the end of this mutable buffer String.
     * <br><br>
     * Nothing is appended when this string is not mutable.
     *
     * @param str the JAVA String object to be appended onto the end of this SDKString
     *        buffer (as a mutable SDKString)
     * @return this SDKString object
     */
    public SdkString appendString(String str)
    {
        if (Flags.isDebugEnabled()) {
            Trace.print(logPrefix + "append::appending JAVA str: " + str + " onto this: " + this.toString(), 1);
        }
        
        if (!this.isMutable()) {
            // this buffer is a string, not possible to append to a string
            if (Flags.isDebugEnabled()) {
                Trace.print(logPrefix + "append::append called on an immutable SDKString", 4);
            }
            return this;
        }
        
        // length is raised first so the indexes passed to setCharAt are in range.
        short dstPos = this.length;
        this.length += str.length();
        for (int i = 0; i < str.length(); i++) {
            this.setCharAt(dstPos + i, (char) str.charAt(i));
        }
        return this;
    }

        
    /**
     * Changes the value of the character at index to the value of the 'ch' argument
     * <br><br>
     * NOTE: this method can only be called on a "MUTABLE" SDKString.
     *
     * @param charIdx   the position of the char in this buffer to modify
     * @param ch        the new value of the char at charIdx
     */
    public void setCharAt(int charIdx, char ch) {
        // check for proper mutability
        if (!this.isMutable()) {
            if (Flags.isDebugEnabled()) {
                Trace.print(logPrefix + "setCharAt::this method cannot be called on an immutable" +
                        "SDKString.  To create a mutable (buffer) SDKString, use SDKString(int,int)",
                        4);
            }
            return;
        }
        
        if (Flags.isDebugEnabled()) {
            Trace.print(logPrefix + "setCharAt::setting the char at index: " + charIdx +
                           " of SDKString (mutable): " + this.toString() + " to: " + ch,
                           1);
            
            if (charIdx >= this.getLength() || charIdx < 0) {
                Trace.print(logPrefix + "setCharAt::index out of bounds: " + charIdx + " , this.length(): " + this.getLength(), 4);
            }
        }
        
        // grab the existing character encoding
        byte encoding = (byte)getEncoding();
        
        short c = (short)ch;
        
        // characters above 127 are encoded unless this is a two-byte string
        if (c > 127 && encoding != 0) {
            // Chars above 127 are stored encoded in one-byte buffers, and charAt decodes them
            // back.
            c = Trace.encodeChar(c);
        }
        
        int actualOffset = this.offset + ((encoding == 0) ?
            (int)(charIdx << 1) :
            charIdx);
        
        if (encoding == 0) {  // 16 bit char
            // Two-byte layout puts the high byte first, which matches rawCharAt.
            this.bytes[actualOffset++] = (byte) (c >> 8);
        }
        this.bytes[actualOffset] = (byte) c;
    }

    /**Returns the character at position specified by pos*/
    public char charAt(int pos)
    {
        short c= rawCharAt(pos);
        if(c>127 && getEncoding() != 0)
        {
            return (char)Trace.decodeChar(c);
        }
        return (char)c;
    }
    
    /** get the raw char value at position pos */
    final short rawCharAt(int pos)
    {
        if(getEncoding() == 0)
        {
            int offset = this.offset + (pos << 1);
            return (short)(((bytes[offset] & 0xFF) << 8) |
                (bytes[offset + 1] & 0xFF));
        }
        // Masking with 0xFF keeps single-byte values from 0 to 255, not negative.
        return (short)(bytes[this.offset + pos] & 0xFF);
    }

    /* converts to a JAVA String */
    public String toString()
    {
        StringBuffer str = new StringBuffer(length);
        for(int i=0;i<length;i++)
        {
            str.append(charAt(i));
        }
        return str.toString();
    }

    
    /* length in characters */
    public int getLength() {
        return length;
    }

    /* encoding without the mutable bit */
    public int getEncoding() {
        // mask off the mutable bit
        return encoding & 0x7F;
    }
    
    /* getting a sub-sequence (like Java); shares this string's buffer */
    public SdkString substring(int startIndex, int endIndex) {
        if (Flags.isDebugEnabled() && (startIndex < 0 || endIndex < startIndex || endIndex > this.length)) {
            Trace.print(logPrefix + "substring::1 or both indeces out of bounds, startIndex: " + startIndex + " ,endIndex: " + endIndex + " for string: " + this.toString(), 4);
        }
        
        SdkString str = new SdkString();
        str.encoding = (byte) this.getEncoding();

        int unitSize = (str.encoding == 0 ? 2 : 1);    // bytes per character

        str.length = (short) (endIndex - startIndex);
        // The substring shares the same bytes array, so changes to either one show in the other.
        str.offset = this.offset + (startIndex * unitSize);
        str.bytes = bytes;
        return str;
    }
    
    /* like indexOf() in JAVA; returns -1 for an empty needle */
    public int indexOf(SdkString needle, int startSearchAt) {
        if (Flags.isDebugEnabled() && (needle.getEncoding() != this.getEncoding()) && (needle.getEncoding() != 1) && (this.getEncoding() != 1)) {
            Trace.print(logPrefix + "indexOf::called on strings with incompatible encodings. Needle is encoded in: " + needle.getEncoding() + ", haystack is encoded in: " + this.getEncoding(), 4);
        }
        // Only raw values are compared, so one char stored in two different encodings can fail to
        // match. An empty needle never runs the inner loop, so it returns -1.
        for (int i = startSearchAt; i <= this.length - needle.getLength(); i++) {
            for (int j = 0; j < needle.getLength() && this.rawCharAt(i +j) == needle.rawCharAt(j); j++) {
                if (j == needle.getLength() -1) return i;
            }
        }
        return -1;
    }
}
