package app.field;

/**
 * Resource lists of the field areas.
 */
public class ResourceUtil {
	/**
	 * The manifest of the files an area needs, one path per line: the area's land archive. The
	 * caller passes it to NativeUnzip.findMissingFiles and downloads what is missing.
	 */
	public static String getAreaResourceList(int areaId) {
		return "land/area_" + areaId + ".zip";
	}
}
