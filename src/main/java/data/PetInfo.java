package data;

/**
 * Master data of one pet, as NativeConnection.getPetInfo returns it.
 */
public class PetInfo {
	public String name;
}
