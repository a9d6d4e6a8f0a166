/*
 * Decodes a flags integer from the leading chars of info; getCardinality reads bits 0 and 2 of it:
 * bit 0 gives 1, else bit 2 gives 3, else 2.
 */
package unnamed;

@SuppressWarnings("rawtypes")
public final class RawMessageInfo {
    public final MessageBase messageInfo;
    public final int flags;
    public final String info;
    public final Object[] objects;

    public RawMessageInfo(GeneratedMessageBase messageInfo, String info, Object[] objects) {
        this.messageInfo = messageInfo;
        this.info = info;
        this.objects = objects;
        int c = info.charAt(0);
        if (c < 0xD800) {
            this.flags = c;
            return;
        }
        // Chars from 0xD800 up each add 13 low bits until a smaller char supplies the top: 0xE001
        // then 0x0002 gives 1 | 2 << 13 = 16385.
        int result = c & 0x1fff;
        int shift = 13;
        int index = 1;
        while ((c = info.charAt(index++)) >= 0xD800) {
            result |= (c & 0x1fff) << shift;
            shift += 13;
        }
        this.flags = result | (c << shift);
    }

  public final int getCardinality() {
    return (flags & 1) != 0
        ? 1
        : ((flags & 4) == 4 ? 3 : 2);
  }
}
