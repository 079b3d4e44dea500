package com.draverel.sandago;

import com.draverel.sandago.model.levels.LevelLogic;
import com.draverel.sandago.model.levels.LevelView;

/**
 * It defines a stage.
 *
 */
public final class Stage
{
    /**
     * Stage definition from the stage XML; its view and logic classes are looked up by name when
     * first asked for.
     */
    private int index;
    private String name;
    private String id;
    private String viewClassName;
    private String logicClassName;
    private Class viewClass;
    private Class logicClass;
    private int pointsToClear;
    private String scoreboard;
    
	public Stage(String id, String name, int pointsToClear, String scoreboard)
	{
		this.id = id;
		this.name = name;
		this.pointsToClear = pointsToClear;
		this.scoreboard = scoreboard;
	}
	
	/**
	 * Gets the stage index (which is the position in the stage list).
	 * @return The stage index
	 */
	public final int getIndex()
	{
		return this.index;
	}

	/**
	 * Sets the stage index (this is usually set by the stage list)
	 * @param index The index to set
	 */
	public final void setIndex(int index)
	{
		this.index = index;
	}

	/**
	 * Gets the name of the stage
	 * @return The name of the stage
	 */
	public final String getName()
	{
		return this.name;
	}

	/**
	 * Gets the stage id
	 * @return The stage id
	 */
	public final String getId()
	{
		return this.id;
	}
	
	@Override
	public final String toString()
	{
		return "Stage: " + this.id;
	}

	/**
	 * Sets the name of the class implementing this level view (will be loaded lazily when this is needed to instantiate it)
	 * @param viewClassName The level view class name
	 */
	public final void setViewClassName(String viewClassName)
	{
		this.viewClassName = viewClassName;
	}

	/**
	 * Sets the name of the class implementing this level logic (will be loaded lazily when this is needed to instantiate it)
	 * @param logicClassName The level logic class name
	 */
	public final void setLogicClassName(String logicClassName)
	{
		this.logicClassName = logicClassName;
	}

	/**
	 * Gets the class used for this stage logic
	 * @return The logic class
	 */
	@SuppressWarnings("unchecked")
	public final Class getLogicClass()
	{
		// Returns null when no logic tag was given.
		if(this.logicClassName == null)
		{
			return null;
		}
		
		if(this.logicClass == null)
		{
			String packageName = LevelLogic.class.getPackage().getName();
			try
			{
				// The name is relative to the LevelLogic package; the class is cached after the
				// first success.
				logicClass = Class.forName(packageName + "." + this.logicClassName);
			}
			catch(ClassNotFoundException e)
			{
				// A missing class makes this return null, and the lookup is tried again on the
				// next call.
			}
		}
		
		return logicClass;
	}

	/**
	 * Gets the class used for this stage view
	 * @return The view class
	 */
	@SuppressWarnings("unchecked")
	public final Class getViewClass()
	{
		if(this.viewClassName == null)
		{
			return null;
		}
		
		if(this.viewClass == null)
		{
			String packageName = LevelView.class.getPackage().getName();
			try
			{
				// The name is relative to the LevelView package; a missing class returns null and
				// is retried on each call.
				viewClass = Class.forName(packageName + "." + this.viewClassName);
			}
			catch(ClassNotFoundException e)
			{
			}
		}
		
		return viewClass;
	}

	public final int getPointsToClear()
	{
		return this.pointsToClear;
	}

	/**
	 * Equality and hash use only the id, so stages with the same id count as equal.
	 */
	@Override
	public final int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.id == null) ? 0 : this.id.hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if ((obj instanceof Stage) == false)
			return false;
		Stage other = (Stage) obj;
		if (this.id == null)
		{
			if (other.id != null)
				return false;
		} else if (!this.id.equals(other.id))
		{
			return false;
		}
		return true;
	}


}
