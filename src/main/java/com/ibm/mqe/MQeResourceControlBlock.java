package com.ibm.mqe;

/**
 * Holds a resource for the threads that use it. A resource marked for deletion is handed out no
 * more, and is cleaned up once no thread uses it.
 */
public abstract class MQeResourceControlBlock
{
  public static short[] version = {2, 0, 2, 6};

  /**
   * The resource, null once it has been cleaned up.
   */
  private Object resource;

  /**
   * The number of uses not yet released.
   */
  private int users = 0;

  /**
   * Set once the resource is marked for deletion; never cleared.
   */
  private boolean markedForDeletion = false;

  /**
   * Makes a control block for a resource.
   *
   * @param resource the resource
   */
  protected MQeResourceControlBlock(Object resource)
  {
    this.resource = resource;
  }

  /**
   * Cleans up a resource that was marked for deletion and has no users.
   *
   * @param resource the resource
   */
  protected abstract void cleanupResource(Object resource);

  /**
   * Tells whether the block holds a resource that is not marked for deletion.
   *
   * @return true when the resource may be used
   */
  public synchronized boolean isValid()
  {
    return resource != null && !markedForDeletion;
  }

  /**
   * Counts a use of the resource and returns it. Each use that gets the resource is ended with
   * releaseResource.
   *
   * @return the resource, or null once it is marked for deletion
   */
  protected synchronized Object getResource()
  {
    if (markedForDeletion || resource == null)
    {
      return null;
    }
    users++;
    return resource;
  }

  /**
   * Returns the resource without counting a use.
   *
   * @return the resource, or null once it has been cleaned up
   */
  protected synchronized Object _resource()
  {
    return resource;
  }

  /**
   * Ends a use of the resource, and cleans up a marked resource that has no users left.
   */
  protected void releaseResource()
  {
    synchronized (this)
    {
      if (users > 0)
      {
        users--;
      }
    }
    cleanupIfUnused();
  }

  /**
   * Cleans up a marked resource that has no users.
   */
  private void cleanupIfUnused()
  {
    Object toClean = null;
    synchronized (this)
    {
      if (markedForDeletion && users == 0)
      {
        toClean = resource;
        resource = null;
      }
    }
    if (toClean != null)
    {
      cleanupResource(toClean);
    }
  }

  /**
   * Tells whether the resource is marked for deletion.
   *
   * @return true once it is marked
   */
  public synchronized boolean isMarkedForDeletion()
  {
    return markedForDeletion;
  }

  /**
   * Marks the resource for deletion; it is handed out no more, and is cleaned up at once when no
   * thread uses it, else when the last use is released.
   */
  public void markForDeletion()
  {
    synchronized (this)
    {
      markedForDeletion = true;
    }
    cleanupIfUnused();
  }
}
