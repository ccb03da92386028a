
/**
 * Tokenizer of the text resources: themes.game, the .def files and the .tutorial files.
 *
 * <h3>Format</h3>
 * <p>Latin-1 text. Tokens are separated by white space; '#' starts a comment that runs to the end
 * of its line. A statement starts at the beginning of a line and may run over several lines.</p>
 */
class ThemeLoader
{
    /** The last token read by readToken */
    SdkString token;
    byte[] data;
    int pos;
    /** True once a token of the current statement was read */
    boolean consumed;

    /**
     * Reads the whole resource "/" + name. A missing resource leaves the loader at its end.
     */
    void open(SdkString name)
    {
        data = GameUtil.loadBytes(name);
        // An empty array, so every read sees the end instead of failing on null.
        if (data == null) data = new byte[0];
        pos = 0;
        // True, so the first nextLine does not skip the first line.
        consumed = true;
    }

    /**
     * Skips white space and comments.
     */
    void skipSpace()
    {
        while (pos < data.length)
        {
            // '#' starts a comment only at the start of a token; inside a token it is part of the
            // token.
            if (data[pos] == '#')
            {
                while (pos < data.length && data[pos] != '\n') pos++;
            }
            else if ((data[pos] & 0xFF) <= ' ')
            {
                pos++;
            }
            else
            {
                return;
            }
        }
    }

    boolean atEnd()
    {
        skipSpace();
        return pos >= data.length;
    }

    /**
     * Moves to the next statement. A line on which nothing was read is skipped whole, so an
     * unknown line does not stop the caller's loop.
     */
    void nextLine()
    {
        if (!consumed)
        {
            while (pos < data.length && data[pos] != '\n') pos++;
        }
        skipSpace();
        consumed = false;
    }

    /**
     * Returns the next token without consuming it, or null at the end.
     */
    String peek()
    {
        skipSpace();
        int end = pos;
        while (end < data.length && (data[end] & 0xFF) > ' ') end++;
        // Only at the end of data, since skipSpace stopped on a non-space byte.
        if (end == pos) return null;
        StringBuffer word = new StringBuffer();
        for (int i = pos; i < end; i++) word.append((char)(data[i] & 0xFF));
        return word.toString();
    }

    String next()
    {
        String word = peek();
        if (word == null) throw new RuntimeException("end of data");
        // One character was made from each byte, so the length is the byte count.
        pos += word.length();
        consumed = true;
        return word;
    }

    boolean accept(SdkString keyword)
    {
        String word = peek();
        if (word == null || !word.equals(keyword.toString())) return false;
        next();
        return true;
    }

    /**
     * Consumes the keyword, or throws when the next token differs and it is required.
     */
    void expect(SdkString keyword, boolean required)
    {
        if (!accept(keyword) && required)
        {
            // pos is a byte offset into the resource.
            throw new RuntimeException("expected " + keyword + " at " + pos);
        }
    }

    SdkString readText()
    {
        return new SdkString(next());
    }

    int readInt()
    {
        return Integer.parseInt(next());
    }

    void readToken()
    {
        token = readText();
    }
}
