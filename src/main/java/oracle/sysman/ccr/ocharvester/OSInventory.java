/*
 * Holds one host's software inventory: a set of packages, patches keyed by name with at most one
 * entry per name, and a set of obsolete patch bug IDs. The getters return the live collections
 * rather than copies, so changes a caller makes to them change this inventory.
 */
package oracle.sysman.ccr.ocharvester;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class OSInventory {

	private String  name;  // OC group/computer name
	private int   updateHostId;
	/**
	 * Duplicates are decided by OSPackage.equals, which compares name, type and version; a package
	 * already present makes addPackage return false.
	 */
	private Set<OSPackage> pkgList = new HashSet<OSPackage> ();
	private Map<String, OSPatch> patchList = new HashMap<String, OSPatch> ();
	private Set<Integer> obsoletePatchList = new HashSet<Integer> ();

	public OSInventory(String name, int host_id)
	{
		this.name = name;
		this.updateHostId = host_id;
	}

	public String getName() {
		return this.name;
	}
	
	public boolean addPackage(OSPackage pp) {
		return this.pkgList.add(pp);
	}
	
	public void addObsoletePatch(Integer bugId)
	{
	    this.obsoletePatchList.add(bugId);
	}

	public Set<Integer> getObsoletedPatchList() {
	    return this.obsoletePatchList;
	}
	
	/**
	 * A duplicate name keeps the higher revision by numeric comparison: existing "3" and new "5"
	 * replaces, while an equal revision keeps the existing patch. A revision that is not numeric
	 * makes parseInt throw.
	 */
	public void addPatch(OSPatch pp) {
        String bid = pp.getName();
        OSPatch p1 = this.patchList.get(bid);
        if (p1 == null) {
            this.patchList.put(bid, pp);
        } else  {  // duplicate patch found - save patch with higher revision #
        	    String cur_rev = p1.getRevision();
            if (Integer.parseInt(pp.getRevision()) > Integer.parseInt(cur_rev))
            		this.patchList.put(bid, pp);
        } // otherwise keep the existing patch
    }

	/**
	 * Removes only when the revision matches as an exact string, so "05" does not remove a stored
	 * "5".
	 */
	public void removePatch(String bid, String rev) {
	
		OSPatch p1 = this.patchList.get(bid);
		if (p1 != null ) {
			if (rev.equals(p1.getRevision()))
				this.patchList.remove(bid);
		}
	}
	
	public int getPackageCount() {
		return this.pkgList.size();
	}

	public int getPatchCount() {
		return this.patchList.size();
	}
	
	public Map<String, OSPatch> getPatches() {
		return this.patchList;
	}

	public Set<OSPackage> getPackages() {
		return this.pkgList;
	}
	
	public int getObsoletedPatchCount() {
		return this.obsoletePatchList.size();
	}
}
