package com.synolin.applecard.csv;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashSet;
import java.util.Set;

/**
 * <p>
 * A wrapping {@link Reader} from which selected characters are discarded. No
 * extra buffering is used.
 * </p>
 */
public class RemoveCharsReader extends FilterReader {

    /**
     * Initial skip characters
     */
    private static final Set<Character> DEFAULT_SKIP_CHARS = new HashSet<>();
    static {
        DEFAULT_SKIP_CHARS.add('\r');
    }

    /**
     * Characters to skip
     */
    private Set<Character> skipChars = new HashSet<>();

    /**
     * Constructor with no skip characters
     * 
     * @param reader
     */
    public RemoveCharsReader(Reader reader) {
        super(reader);
    }

    /**
     * Constructor with arbitrary skip characters
     * 
     * @param reader
     * @param skipChars
     */
    public RemoveCharsReader(Reader reader, Set<Character> skipChars) {
        this(reader);
        this.skipChars = skipChars;
    }

    /**
     * Constructor with initial char to skip
     * 
     * @param reader
     * @param skipChar
     */
    public RemoveCharsReader(Reader reader, char skipChar) {
        this(reader);
        this.skipChars.add(skipChar);
    }

    /**
     * Read characters from the wrapped reader and remove all discarded characters.
     */
    @Override
    public int read(char[] buffer, int from, int len) throws IOException {
        int count = 0;
        while (count == 0) {
            count = in.read(buffer, from, len);
            if (count == -1) { // end of stream
                return -1;
            }
            // scan buffer for discardable characters
            int last = from;
            for (int i = from; i < from + count; i++) {
                if (accept(buffer[i])) {
                    buffer[last++] = buffer[i]; // character "accepted" -> copy
                }
            }
            count = last - from; // recalculate count for skipped characters
        }
        return count;
    }

    protected boolean accept(char c) {
        /*
         * subclasses may override this to change which characters are kept
         */
        if (skipChars.contains(c)) {
            return false;
        }
        return true;
    }

    @Override
    public int read() throws IOException {
        char[] buffer = new char[1];
        int result = read(buffer, 0, 1);
        if (result == -1) {
            return -1;
        } else {
            return buffer[0];
        }
    }

}
