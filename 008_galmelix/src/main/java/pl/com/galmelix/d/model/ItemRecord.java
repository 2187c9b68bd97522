/*
 * Holds one serializable item: a rank, title, subtitle, summary, notes and a source name and URL,
 * all plain fields with getters and setters. Rank defaults to -1 and every string to null, so each
 * constructor fills only the fields it names. The three-argument constructor alone also raises the
 * shared Tally.count when NameValue.counting is set.
 */
package pl.com.galmelix.d.model;

import java.io.Serializable;

import pl.com.galmelix.core.Tally;

public class ItemRecord
    implements Serializable
{
    private static final long serialVersionUID = 5115987947365873657L;
    /**
     * Rank stays -1 unless a constructor taking an int or setRank sets it.
     */
    private int rank = -1;
    private String title = null;
    private String subtitle = null;
    private String summary = null;
    private String notes = null;
    private String sourceName = null;
    private String sourceUrl = null;

    public ItemRecord()
    {
        super();
    }

    public ItemRecord(int aRank)
    {
        super();
        rank = aRank;
    }

    public ItemRecord(String aTitle)
    {
        super();
        title = aTitle;
    }

    public ItemRecord(int aRank, String aTitle)
    {
        super();
        rank = aRank;
        title = aTitle;
    }

    /**
     * The two strings are taken as source name and URL, not title and subtitle, so title stays
     * null.
     */
    public ItemRecord(String aSourceName, String aSourceUrl)
    {
        super();
        sourceName = aSourceName;
        sourceUrl = aSourceUrl;
    }

    public ItemRecord(int aRank, String aSourceName, String aSourceUrl)
    {
        super();
        rank = aRank;
        sourceName = aSourceName;
        sourceUrl = aSourceUrl;
        // Tally.count rises once per object built here while NameValue.counting is true.
        if (NameValue.counting)
            Tally.count++;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String aTitle)
    {
        title = aTitle;
    }
    
    public String getSummary()
    {
        return summary;
    }
    
    public void setSummary(String aSummary)
    {
        summary = aSummary;
    }

    public String getSubtitle()
    {
        return subtitle;
    }

    public void setSubtitle(String aSubtitle)
    {
        subtitle = aSubtitle;
    }

    public String getNotes()
    {
        return notes;
    }

    public void setNotes(String aNotes)
    {
        notes = aNotes;
    }

    public int getRank()
    {
        return rank;
    }

    public void setSourceUrl(String aSourceUrl)
    {
        sourceUrl = aSourceUrl;
    }
    
    public void setRank(int aRank)
    {
        rank = aRank;
    }

    public String getSourceUrl()
    {
        return sourceUrl;
    }

    public void setSourceName(String aSourceName)
    {
        sourceName = aSourceName;
    }

    public String getSourceName()
    {
        return sourceName;
    }
}
