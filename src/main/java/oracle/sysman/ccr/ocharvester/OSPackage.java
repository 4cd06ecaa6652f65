package oracle.sysman.ccr.ocharvester;

/**
 * A package's identity is its name, type and version. The description and SVR4 revision are
 * ignored, so two SVR4 packages differing only in revision are equal and a HashSet keeps one.
 */
public class OSPackage
{
   public static enum PackageType {SVR4, RPM, IPS};

   private PackageType              type;
   private String                   name;
   private String                   descr;
   private String                   version;
   private String                   rev_svr4;

   /**
    * Constructor for packages without an SVR4 revision. The rev_svr4 field is left unset.
    */
   public OSPackage( String name, PackageType ptype, String version, String desc )
   {  
      this.name = name;
      this.type = ptype;
      this.version = version;
      this.descr = desc;
   }
   
   /**
    * Constructor for SVR4 packages, which also carry a revision
    */
   public OSPackage( String name, PackageType ptype, String version, String desc, String revSvr4)
   {
      this.name = name;
      this.type = ptype;
      this.version = version;
      this.descr = desc;
      this.rev_svr4 = revSvr4;
   }

   public String getName() {
      return name;
   }

   public PackageType getType() {
      return type;
   }

   public String getVersion() {
       return version;
    }
 
   public String getSVR4_Revision() {
      return rev_svr4;
   }

   /*
    * implements hash code based on name and version (the SVR4 revision is not considered here)
    */
   @Override
   public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + name.hashCode();
      result = prime * result + ( (version == null) ? 0 : version.hashCode() );
      return result;
   }

   @Override
   public boolean equals( Object obj )
   {
      if ( this == obj ) return true;
      if ( !(obj instanceof OSPackage) ) return false;
      OSPackage other = (OSPackage) obj;
      // Name and type must be non-null here; version may be null on both sides.
      return ( name.equals( other.getName() ) && type.equals( other.getType() )
               && ( (version == null) ? other.getVersion() == null : version.equals( other.getVersion() ) ) );
   }
}
