package org.mozilla.jss.asn1;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ad extends ac implements j
{
    public static final ai e;

    public static int f;

    private static final String[] h;

    // Unpacks the string table: each packed chunk is prefixed by its length
    // and every character is xored with a per-pass key and a position mask.
    static
    {
        String[] table = new String[22];
        int count = 0;
        String packed = "";
        char chunkLength = '\u000b';
        int key = 71;
        for (int pass = 0; pass < 2; pass++)
        {
            int start = 0;
            while (true)
            {
                char[] chars = packed.substring(start, start + chunkLength).toCharArray();
                int pos = 0;
                do
                {
                    int mask;
                    switch (pos % 7)
                    {
                    case 0:
                        mask = 91;
                        break;
                    case 1:
                        mask = 39;
                        break;
                    case 2:
                        mask = 54;
                        break;
                    case 3:
                        mask = 49;
                        break;
                    case 4:
                        mask = 91;
                        break;
                    case 5:
                        mask = 56;
                        break;
                    default:
                        mask = 2;
                        break;
                    }
                    chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                    pos++;
                } while (pos < chars.length);
                table[count++] = new String(chars).intern();
                start += chunkLength;
                if (start >= packed.length())
                    break;
                chunkLength = packed.charAt(start);
                start++;
            }
            packed = "";
            chunkLength = '\n';
            key = 81;
        }
        h = table;
        e = new ai(aj.c, 16L);
        f = 0;
    }

    public static String a_5() {
        String str="";
        for(int idx=0; idx<f; idx++ )
            str=str+"\t";
        return str;
    }

    @Override
    public ai a_3() {
        return e;
    }

    public static aa b_3()
    {
        return new aa();
    }

    @Override
    public void a(ai tag, OutputStream stream) throws IOException {
        b(tag, stream);
    }

    @Override
    public String toString() {
        StringBuffer b = new StringBuffer();
        b.append(a_5() + e.c() + h[19]);
        int savedIndentLevel = f;
        for(int idx=0; idx<c.size(); idx++) {
            j item = a(idx);
            b.append( "\n" );
            b.append( a_5() );
            if(item != null) {
                // nested sequences are printed one level deeper
                if(item.a_3().equals(e)) {
                    f++;
                }
                b.append( "\t" + item.a_3().c() + " " + item.toString() );
                if(item.a_3().equals(e)) {
                    f--;
                }
            }
            else {
                b.append(h[3]);
            }
        }
        b.append( "\n" );
        f = savedIndentLevel+1;
        b.append( a_5() );
        b.append( "" );
        return b.toString();
    }

    public static void main(String[] args)
    {
        try
        {
          if (args.length > 0)
          {
            aa decoder = new aa();

            decoder.b(new ai(15L), new P());
            decoder.a(new ai(16L), new P(), new ay(42L));
            decoder.a(new P());
            decoder.a(new p());
            decoder.a(new P());
            decoder.b(new ai(12L), new P());
            decoder.a(new p());
            decoder.a(new ai(13L), new P(), new ay(53L));
            decoder.a(new P());
            decoder.a(new P());
            decoder.b(new ai(14L), new P());
            decoder.a(new U());
            decoder.a(new S());
            decoder.a(new L(new ai(27L), new P()));
            decoder.a(new Q());
            decoder.a(new W());
            decoder.a(new E());
            r nested = new r();

            nested.a(new ai(23L), new P());
            nested.a(new p());
            decoder.a(nested);
            decoder.a(new l());
            decoder.a(new f());
            decoder.a(new F());
            decoder.a(new Z(new P()));
            decoder.a(new Z(new P()));

            FileInputStream in = new FileInputStream(args[0]);
            System.out.println(h[0] + in.available());
            byte[] data = new byte[in.available()];
            i.a(data, in);
            ad decoded = null;

            for (int pass = 0; pass < 1; pass++)
            {
              decoded = (ad)decoder.a(new ByteArrayInputStream(data));
            }
            for (int idx = 0; idx < decoded.a_4(); idx++)
            {
              j item = decoded.a(idx);
              if (item instanceof az)
              {
                az value = (az)item;
                System.out.println(h[10] + value);
              }
              else if (item instanceof ay)
              {
                ay value = (ay)item;
                System.out.println(h[4] + value);
              }
              else if (item instanceof o)
              {
                o value = (o)item;
                System.out.println(h[11] + value);
              }
              else if (item instanceof T)
              {
                T value = (T)item;
                System.out.println(h[14] + value);
              }
              else if (item instanceof R)
              {
                System.out.println(h[12]);
              }
              else if (item instanceof K)
              {
                K tagged = (K)item;
                ay value = (ay)tagged.a_4();
                System.out.println(h[5] + tagged.a_3() + h[15] + value);
              }
              else if (item instanceof V)
              {
                byte[] bytes = ((V)item).a_4();
                System.out.print(h[2]);
                for (int pos = 0; pos < bytes.length; pos++)
                  System.out.print(bytes[pos] + " ");
                System.out.println("");
              }
              else if (item instanceof u)
              {
                u value = (u)item;
                System.out.println(h[17] + value);
              }
              else if (item instanceof k)
              {
                k bits = (k)item;
                System.out.print(h[1] + bits.e() + h[21]);
                byte[] bytes = bits.b();
                for (int pos = 0; pos < bytes.length; pos++)
                  System.out.print(bytes[pos] + " ");
                System.out.println("");
              }
              else if (item instanceof e)
              {
                e entry = (e)item;
                ai tag = entry.a_3();
                System.out.println(h[7] + tag);
                ByteArrayInputStream entryStream = new ByteArrayInputStream(entry.a_4());
                ay value = (ay)new P().a(entryStream);
                System.out.println(h[8] + value);
              }
              else if (item instanceof ad)
              {
                ad inner = (ad)item;
                System.out.println(h[20]);
                for (int pos = 0; pos < inner.a_4(); pos++)
                {
                  ay value = (ay)inner.a(pos);
                  System.out.println(h[13] + value);
                }
              }
              else
              {
                System.out.println(h[6]);
              }
            }
            return;
          }
          ad outer = new ad();
          outer.a(new ay(5L));
          outer.a(new o(true));
          outer.a(new ay(-322L));
          outer.a(new o(false));
          outer.a(new ay(0L));
          outer.a(new ay(h[16]));
          outer.a(new T(new long[0]));
          outer.a(new R());
          outer.a(new K(new ai(27L), new ay(39L)));
          outer.a(new az(983L));
          outer.a(new V(new byte[0]));
          outer.a(new w(h[9]));
          outer.a(new ai(23L), new ay(234L));
          outer.a(new k(new byte[0], 3));
          outer.a(new ay(82734L));
          outer.a(new x(h[18]));
          ad inner = new ad();
          inner.a(new ay(5L));
          inner.a(new ay(6L));
          outer.a(inner);
          outer.a(new ad());

          outer.a(System.out);
          System.out.flush();
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
    }
}
