/*
 * Holds an OS patch's name, revision and description, with no setters; equality and hashing use
 * the name alone, so hash-based collections keep one patch per name.
 */
package oracle.sysman.ccr.ocharvester;

public class OSPatch {
    private String 	name;
    private String 	revision;
    private String 	descr;
    
    public OSPatch(String name, String rev, String desc) {
        this.name = name;
        this.revision = rev;
        this.descr = desc;
    }
    
    public String getName() {
        return this.name;
    }

    public String getDescription() {
        return this.descr;
    }

    public String getRevision() {
        return this.revision;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Gives 31 + name.hashCode(); the name must be non-null or this throws.
        result = prime * result + name.hashCode();
        return result;
    }

    @Override
    public boolean equals( Object obj )
    {
        if ( this == obj ) return true;
        if ( !(obj instanceof OSPatch) ) return false;
        OSPatch other = (OSPatch) obj;
        // Revision and description are ignored, so two revisions of one patch compare equal.
        return ( name.equals( other.getName() ) );    
    }
}
