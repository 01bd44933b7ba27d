/*
 * Static helpers for runtime permissions, treating a checkSelfPermission result of 0 as granted.
 * Storage write permission is checked and reported missing only below API 33. From API 33 on,
 * hasPermission returns true outright and requestNotificationPermission asks for notifications
 * instead. requestPermissions stores its request code in ISFramework.permissionRequestCode before
 * asking.
 */
package app.skill;

import android.app.Activity;

import com.galnenia.iruna_alpha.ISFramework;

import java.util.ArrayList;
import java.util.List;

import permission.PermissionRequester;

public abstract class PermissionUtil
{
	private static final String[] storagePermissions = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};

	public static List getMissingPermissions()
	{
		List permissions = new ArrayList<>();

		int sdk = android.os.Build.VERSION.SDK_INT;

		// Storage permission is only requested below API 33
		if (sdk < 33)
		{
			for (String requiredPermission : storagePermissions)
			{
				boolean hasPermission = ISFramework.getInstance()
				                .getApplicationContext()
				                .checkSelfPermission(requiredPermission) == 0;
				if (!hasPermission)
				{
					permissions.add(requiredPermission);
				}
			}
		}

		return permissions;
	}

	public static boolean hasPermission(String permission)
	{
		int sdk = android.os.Build.VERSION.SDK_INT;
		// Returns true for any permission on API 33 and above, not only for storage.
		if (sdk >= 33)
		{
			return true;
		}
		else
		{
			return ISFramework.getInstance()
			                .getApplicationContext()
			                .checkSelfPermission(permission) == 0;
		}
	}

	public static boolean shouldShowRationale(String permission)
	{
		return ISFramework.getInstance()
		                .shouldShowRequestPermissionRationale(permission);
	}

	public static void requestPermissions(List permissions)
	{
		// An empty list sends no request and leaves the stored request code unchanged.
		if (permissions.size() > 0)
		{
			int requestCode = 1879435;
			ISFramework.permissionRequestCode = requestCode;
			PermissionRequester.requestPermissions(ISFramework.getInstance(), (String[])permissions.toArray(new String[0]),
			                requestCode);
		}
	}

	public static void requestNotificationPermission()
	{
		int sdk = android.os.Build.VERSION.SDK_INT;
		if (sdk < 33)
			return;

		String permission = "android.permission.POST_NOTIFICATIONS";
		Activity act = ISFramework.getInstance();
		// Requests only when the permission is not yet granted and no rationale is to be shown, so
		// a case that needs a rationale produces no request here.
		if (act.getApplicationContext()
		                .checkSelfPermission(permission) != 0
		                && !act.shouldShowRequestPermissionRationale(permission))
		{
			PermissionRequester.requestPermissions(ISFramework.getInstance(), new String[] {permission},
			                1879445);
		}
	}
}
