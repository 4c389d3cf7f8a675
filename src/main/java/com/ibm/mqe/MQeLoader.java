package com.ibm.mqe;

import java.util.Hashtable;

/**
This class is provides a more flexible mechanism for obtaining a Class reference.
The <code>MQeLoader.loadClass()</code> method calls the Java <code>Class.forName()</code>
method to obtain the required Class reference.  Class names of any appropriate length may
be used and the resolution of abbreviated Class names is automatically performed.
As a convenience, the <code>MQeLoader.loadObject()</code> method may also be used
to create new instances of a given Class.
*/
public class MQeLoader {
    /** version number variable */
     public static short[] version = { 2,0,2,6 };

    /**
     * This table contains Classes loaded through this object, indexed
     * by both their requested and their resolved names.
     */
    private static Hashtable cache = new Hashtable();

    /**
     * Wraps the Java <code>Class.forName()</code> method in a manner that supports
     * long Class names. It caches all classes in its Hashtable.  An appropriately
     * named class only needs to be loaded once, as any subsequent requests for the
     * class will be served by a lookup in the Hashtable.
     * @param    className        The fully qualified name of the desired class
     *                        (i.e., including package name if applicable).
     * @param    resolve        This parameter has no meaning.
     * @return    The loaded class.
     * @exception    ClassNotFoundException If the class cannot be found.
     */
    public Class loadClass(String className, boolean resolve) throws ClassNotFoundException {
        // First we need to check, without resolving the alias, if
        // we've already cached a reference to this particular
        // class. (This will catch the case where a subclass has been
        // defined with an alias other than its full name).
        MQeTrace.trace(this, (short) -19100, 2097152L, className);

        //NOLOCALE
        String originalclass = className ;
        // Looked up first by the name exactly as given, so names added with addClass bypass
        // abbreviation and alias resolution. The cache is static and shared by every loader.
        Class c = (Class)cache.get(originalclass);

        if (c == null) {
        	// We can't find it, so lets have a look and see if the client
        	// may have accidentally included a trailing ".class"
        	//NOLOCALE
        	String match = ".class" ;
	        // The match ignores case, so "a.B.CLASS" becomes "a.B". originalclass still equals
	        // className at this point.
	        if (className.toLowerCase().endsWith( match )) {
	        	//NOLOCALE
	        	className = className.substring( 0 , originalclass.length() - match.length() ) ;
	        }

	        // Resolve abbreviations and aliases to the real class name
            className = MQe.resolveAlias(MQe.abbreviate(className, 0));
            // Two different requested names may resolve to one class, which the second lookup then
            // finds.
            MQeTrace.trace(this, (short) -19101, 2097152L, className);

            // We check the cache again, to see if we've loaded the
            // alias yet.
            // NOTE:
            //  This also handles the case where we've got two
            //  aliases pointing to the same class name.
            c = (Class)cache.get(className);

            if (c == null) {
                c = Class.forName(className);
                // Stored under both names so a repeated request hits the first lookup. If forName
                // throws, nothing is cached.
                cache.put(className, c);
    	        cache.put(originalclass, c);
            }
        }

        return c;
    }

    /**
     * This method should create a new instance of the Class referred
     * to by the supplied className, loading it if necessary.
     * @param    className    A fully qualified or abbreviated class name.
     * @return    An instance of the Class referred to.
     * @exception    Exception Errors that can occur while attempting to load the class.
     */
    public Object loadObject(String className) throws Exception {
        // resolve is ignored. The class needs an accessible no-argument constructor.
        return loadClass(className, true).newInstance();
    }

    /**
     * This method provides a mechanism to allow the caller to directly
     * add a class to the cache.
     * @param    alias        The supplied alias for the class.
     * @param    aClass        The class to be loaded.
     */
    public void addClass(String alias, Class aClass) {
        cache.put(alias, aClass);
    }

    /**
     * This method provides a mechanism for removal of a class from the cache.
     * @param    alias        The supplied alias for the class.
     */
    public void removeClass(String alias) {
        // Removes only this name. A class cached under both names stays reachable through the
        // other.
        cache.remove(alias);
    }
}
