package com.draverel.sandago;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This is the stage catalog loaded from a raw XML resource.
 *
 */
public final class StageList
{
	/**
	 * Stays empty if loading fails.
	 */
	private ArrayList stages = new ArrayList();
	private static StageList instance;
	
	/**
	 * Make the constructor private so only we can create a list with its data
	 */
	private StageList()
	{
	}
	
	/**
	 * Gets the singleton stage list loaded from the raw stage resource.
	 * @param context The context
	 * @return The stage list
	 */
	public static StageList getInstance(Context context)
	{
		// Lazy loading
		if(instance == null)
		{
			// The instance is stored before parsing, so a parse failure leaves a partly filled
			// list in place until clearInstance().
			StageList list = new StageList();
			instance = list;
			
            try(InputStream is = context.getResources().openRawResource(R.raw.stages))
            {
            	
                XmlPullParserFactory xmlpullparserfactory = XmlPullParserFactory.newInstance();
                xmlpullparserfactory.setNamespaceAware(false);
                XmlPullParser xmlpullparser = xmlpullparserfactory.newPullParser();
                // A null encoding lets the parser detect it from the stream.
                xmlpullparser.setInput(is, null);
                
                int type = xmlpullparser.getEventType();
                list.stages = new ArrayList();
                
                Stage currentStage = null;
                while(type != XmlPullParser.END_DOCUMENT)
                {
                	switch(type)
                	{
                		case XmlPullParser.START_DOCUMENT:
                			break;
                		case XmlPullParser.START_TAG:
                			// Tag names match without regard to case.
                			if(xmlpullparser.getName().equalsIgnoreCase("stage"))
                			{
                				String id       = xmlpullparser.getAttributeValue(null, "id");
                				String name     = xmlpullparser.getAttributeValue(null, "name");
                				// A missing or non-numeric pointsToClear ends loading at this
                				// stage through the catch below.
                				int pointsToClear = Integer.parseInt(xmlpullparser.getAttributeValue(null, "pointsToClear"));
                				String scoreboard = xmlpullparser.getAttributeValue(null, "scoreboard");
                				currentStage = new Stage(id, name, pointsToClear, scoreboard);
                				// The index is the stage's position in file order.
                				currentStage.setIndex(list.stages.size());
                				list.stages.add(currentStage);
                			}
                			else
                			if(xmlpullparser.getName().equalsIgnoreCase("view"))
                			{
                				// A view or logic tag before any stage tag throws on null, which
                				// stops the rest of the loading.
                				currentStage.setViewClassName(xmlpullparser.nextText());
                			}
                			else
                			if(xmlpullparser.getName().equalsIgnoreCase("logic"))
                			{
                				currentStage.setLogicClassName(xmlpullparser.nextText());
                			}
                			break;
                		default:
                		case XmlPullParser.TEXT:
                		case XmlPullParser.END_TAG:
                			break;
                	}
                	
                	type = xmlpullparser.next();
                }
            }
            catch(Exception e)
            {
            	e.printStackTrace();
            }
		}
		return instance;
	}
	
	/**
	 * Gets an array of stage ids
	 * @return An array of stage ids
	 */
	public final String[] getStageIds()
	{
		// Ids come in file order, the same as the indexes.
		String[] stageIds = new String[this.stages.size()];
		for(int i = 0; i < this.stages.size(); i++)
		{
			stageIds[i] = ((Stage)this.stages.get(i)).getId();
		}
		return stageIds;
	}
	
	/**
	 * Finds the stage with a specific id
	 * @param stageId The stage id
	 * @return The stage, if found, null otherwise
	 */
	public final Stage findStage(String stageId)
	{
		// Linear search returning the first stage with that id; the id must not be null.
		for(int i = 0, imax = this.stages.size(); i < imax; i++)
		{
			Stage stage = (Stage)this.stages.get(i);
			if(stage.getId().equals(stageId))
			{
				return stage;
			}
		}
		
		return null;
	}

	/**
	 * Gets the stage with specific index
	 * @param i The stage index
	 * @return The stage
	 */
	public final Stage getStage(int i)
	{
		// Throws if the index is out of range.
		return (Stage)this.stages.get(i);
	}

	/**
	 * Return the stage count
	 * @return The stage count
	 */
	public final int getStageCount()
	{
		return this.stages.size();
	}
	
	/**
	 * So it creates a new one next time
	 */
	public static void clearInstance()
	{
		// The next getInstance() call parses the resource again.
		instance = null;
	}
}
