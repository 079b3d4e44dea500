/*
 * Manages the single saved-session file, currentSession.bin, in the app's private files: checks
 * that it exists, reads its two-byte header and deletes it.
 */
package com.draverel.sandago;

import android.content.Context;

import java.io.FileInputStream;
import java.io.ObjectInputStream;

/**
 * Keeps track of the saved game session.
 *
 */
public final class SessionFile
{
    public static boolean hasSession(Context context)
    {
    	return context.getFileStreamPath("currentSession.bin").exists();
    }
    
    public static int[] loadSession(Context context)
    {
        // Each entry is a signed byte widened to int, so it ranges from −128 to 127. On any read
        // failure, entries not yet read stay 0 and the file is deleted, so hasSession then reports
        // false.
        int[] header = new int[2];
        try(FileInputStream fileinputstream = context.openFileInput("currentSession.bin"))
        {
            ObjectInputStream objectinputstream = new ObjectInputStream(fileinputstream);
            header[0] = objectinputstream.readByte();
            header[1] = objectinputstream.readByte();
            objectinputstream.close();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            context.getFileStreamPath("currentSession.bin").delete();
        }
        return header;
    }
    
    public static void deleteSession(Context context)
    {
    	context.getFileStreamPath("currentSession.bin").delete();
    }
    
}
