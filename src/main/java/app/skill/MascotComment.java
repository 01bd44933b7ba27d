/*
 * Finds one mascot comment by numeric id in mascot_comment.bin inside mascot/mascot_setting.zip,
 * keeping its first line in comment and any further lines in commentParts.
 */
package app.skill;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class MascotComment
{
	/**
	 * Entry i equals 1 << i, for i from 0 to 8.
	 */
	public static final int[] BIT_MASKS =
	{
		0x00000001,// 0,
		0x00000002,// 1,
		0x00000004,// 2,
		0x00000008,// 3,
		0x00000010,// 4,
		0x00000020,// 5,
		0x00000040,// 6,
		0x00000080,// 7,
		0x00000100,// 8,
	};

	public int commentId = 0;
	public String comment = "";
	public String[] commentParts = null;
	public int commentIndex;

	public int commentState = 0;

	public boolean loadComment()
	{
		return loadCommentById(commentId);
	}

	/**
	 * Returns false only for id 0; an id not in the file and a read error both return true, so a
	 * caller has to check comment and commentParts. Each record is "id,text", split at the first
	 * comma so the text keeps its own commas. The text is split into lines, the first going to
	 * comment and the rest, possibly none, to commentParts.
	 */
	public boolean loadCommentById(int id)
	{
		if(id == 0)
		{
			return false;
		}

		try
		{
			byte[] data = NativeUnzip.getZipedFile("mascot/mascot_setting.zip", "mascot_comment.bin");
			data = NativeConnection.readBinFixLen(data);
			if(data.length > 0)
			{
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bais);

				//ファイルのフォーマットに合わせて読み込み

				int len = NativeConnection.readInt(dis);//総データ数（コメントファイルの行数）

				// These are reset before the scan, so an id not in the file leaves comment empty
				// and commentParts null.
				comment = "";
				commentParts = null;

				for(int i = 0; i < len; i++)
				{
					String readData = NativeConnection.readString(dis);
					String[] dataList = readData.split(",", 2);
					if(dataList.length != 2)
					{
						continue;
					}
					dataList[1] = dataList[1].replace("\r", "");

					int checkID = Integer.parseInt(dataList[0]);
					if(id == checkID)
					{
						String check[] = ISFramework.splitLines(dataList[1]);
						if(check.length > 0)
						{
							comment = check[0];

							commentParts = new String[check.length-1];
							for(int j = 1; j < check.length; j++)
							{
								commentParts[j-1] = check[j];
							}
						}

						return true;
					}
				}
			}
		}
		catch(Exception e)
		{
			//読み込みに失敗しても無視する
		}

		return true;
	}
}
