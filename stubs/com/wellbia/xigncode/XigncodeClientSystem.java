// Stand-in for the XIGNCODE anti-cheat client's callback type, which the vendor's library supplies.
package com.wellbia.xigncode;

public class XigncodeClientSystem
{
	public interface Callback
	{
		void OnHackDetected(int hackType, String hackInfo);

		void OnLog(String message);

		int SendPacket(byte[] data);
	}
}
