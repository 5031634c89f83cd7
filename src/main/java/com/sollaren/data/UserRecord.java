/*
 * One user: id, name and code are serialized in that order (int, UTF, UTF), while selected and
 * flagged stay in memory only.
 */
package com.sollaren.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class UserRecord
{
    public int id;
    public String name = null;
    public String code = null;
    public boolean selected = false;
    public boolean flagged = false;

    public UserRecord()
    {
    }

    public void readFrom(DataInputStream in) throws IOException
    {
        id = in.readInt();
        name = in.readUTF();
        code = in.readUTF();
    }

    /**
     * name and code must be non-null, because writeUTF rejects null.
     */
    public void writeTo(DataOutputStream out) throws IOException
    {
        out.writeInt(id);
        out.writeUTF(name);
        out.writeUTF(code);
    }
}
