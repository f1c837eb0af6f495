/*
 * Stores area mail as at most eight files, one per slot, named "1" to "8" under the AREA
 * subdirectory of the configured SMS directory, and serves reads, deletes, counts and incoming
 * messages against them. initAreaMail must run first, since it sets the shared directory path and
 * the box instance handed to listeners. Each public operation checks its argument, then the device
 * and short message exception flags from the properties singletons, before touching any file.
 * Message numbers carry bit 0x2000 with the slot in the low byte; receive fills a free slot or
 * overwrites an old one when all are full.
 */
package com.talsano.module.net;

import com.talsano.module.DeviceException;
import com.talsano.module.ModuleProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AreaMailFunctions {
	/**
	 * Box passed to the listener by receive; set by initAreaMail.
	 */
	private static AreaMailBox areaMailBoxInstance = null;
	/**
	 * Slot count: slots run from 1 to TOTALNUM, so file names run from "1" to "8".
	 */
	private static final int TOTALNUM = 8;
	private static String areaMailBoxDir;
	private static ShortMessageBoxListener messageBoxListener = null;
	
	public static void initAreaMail(AreaMailBox areaMailBoxInstance)
	{
		AreaMailFunctions.areaMailBoxInstance = areaMailBoxInstance;
		// The parent directory is created before the AREA subdirectory because File.mkdir creates
		// only the last path element; a failed mkdir is not reported here.
		areaMailBoxDir = NetProperties.getInstance().getSMSDir()+"AREA/";
		File file = new File(NetProperties.getInstance().getSMSDir());
		if(file.exists() == false)
		{
			file.mkdir();
		}
		file = new File(areaMailBoxDir);
		if(file.exists() == false)
		{
			file.mkdir();
		}
	}	
	
	public static ShortMessage  get(int messageNumber) throws DeviceException, ShortMessageException
	{
		if(isValidMessageNumber(messageNumber) == false)
		{
			throw new IllegalArgumentException();
		}
		
		if(ModuleProperties.getInstance().getDeviceException() == true)
		{
			throw new DeviceException();
		}
	
		if(NetProperties.getInstance().getShortMessageException() == true)
		{
			throw new ShortMessageException(NetProperties.getInstance().getShortMessageExceptionStatus(),NetProperties.getInstance().getShortMessageExceptionMessage());
		}		
		
		// Only the low byte selects the slot file, so 0x2003 reads file "3".
		String fileName = areaMailBoxDir+String.valueOf(messageNumber&0xff);
		if(new File(fileName).exists())
		{
			ShortMessage message=  new ShortMessage();
			if(message.loadFromFile(fileName))
			{
				message.setMessageNumber(messageNumber);
				// Reading an unread message marks it READ and writes it back, so a later get sees
				// it as read.
				if(message.getAttribute(1).equals("UNREAD"))
				{
					message.setAttribute(1, "READ");
					message.saveToFile(fileName);
				}
				return message;
			}
		}
		// Reached when the slot file is missing or fails to load.
		throw new IllegalArgumentException();
	}
		
	public static List<ShortMessage> get(String type) throws DeviceException, ShortMessageException
	{	
		List<ShortMessage> messageList = new ArrayList<ShortMessage>();
		
		if((type.equals("READ") == false)&&(type.equals("UNREAD") == false))
		{
			throw new IllegalArgumentException();
		}
		
		if(ModuleProperties.getInstance().getDeviceException() == true)
		{
			throw new DeviceException();
		}
	
		if(NetProperties.getInstance().getShortMessageException() == true)
		{
			throw new ShortMessageException(NetProperties.getInstance().getShortMessageExceptionStatus(),NetProperties.getInstance().getShortMessageExceptionMessage());
		}	
		
		// Slots that fail to load are skipped; for UNREAD each returned message is rewritten as
		// READ on disk, so the same messages are not returned as unread again.
		for(int i=1;i<=TOTALNUM;i++)
		{
			ShortMessage message = new ShortMessage();
			
			if(message.loadFromFile(areaMailBoxDir+String.valueOf(i)))
			{
				if(message.getAttribute(1).equals(type))
				{
					if(type.equals("UNREAD"))
					{
						message.setAttribute(1, "READ");
						message.saveToFile(areaMailBoxDir+String.valueOf(i));						
					}
					// Slot 3 becomes 0x2003, which passes isValidMessageNumber when handed back to
					// get or delete.
					message.setMessageNumber(0x2000 | i);
					messageList.add(message);
				}
			}
		}
	
		return messageList;
	}
	
	public static void delete(int messageNumber) throws DeviceException, ShortMessageException
	{
		if(isValidMessageNumber(messageNumber) == false)
		{
			throw new IllegalArgumentException();
		}

		if(ModuleProperties.getInstance().getDeviceException() == true)
		{
			throw new DeviceException();
		}
	
		if(NetProperties.getInstance().getShortMessageException() == true)
		{
			throw new ShortMessageException(NetProperties.getInstance().getShortMessageExceptionStatus(),NetProperties.getInstance().getShortMessageExceptionMessage());
		}	
		
		String fileName = areaMailBoxDir+String.valueOf(messageNumber&0xff);
		File file = new File(fileName);
		
		// A missing slot file gives IllegalArgumentException, and a failed file delete gives
		// DeviceException.
		if(file.exists())
		{
			if(file.delete() == false)
			{
				throw new DeviceException();
			}
		}
		else
		{
			throw new IllegalArgumentException();
		}
		
	}
	
	public static void delete(String type) throws DeviceException, ShortMessageException
	{
		if((type.equals(AreaMailBox.DELETE_TYPE_READ) == false)&&(type.equals(AreaMailBox.DELETE_TYPE_ALL) == false))
		{
			throw new IllegalArgumentException();
		}

		if(ModuleProperties.getInstance().getDeviceException() == true)
		{
			throw new DeviceException();
		}
	
		if(NetProperties.getInstance().getShortMessageException() == true)
		{
			throw new ShortMessageException(NetProperties.getInstance().getShortMessageExceptionStatus(),NetProperties.getInstance().getShortMessageExceptionMessage());
		}	
		
		List<ShortMessage>messageList = null;
		
		// The READ list is collected first; with ALL the UNREAD list is appended, and fetching it
		// rewrites those messages as READ just before their files are deleted.
		messageList = get(AreaMailBox.DELETE_TYPE_READ);
	
		if(type.equals(AreaMailBox.DELETE_TYPE_ALL))
		{
			List<ShortMessage> tempList = get("UNREAD");
			for(int i=0;i<tempList.size();i++)
			{
				messageList.add(tempList.get(i));
			}
		}
		
		for(int i=0;i<messageList.size();i++)
		{
			// Each collected number carries 0x2000, so it passes the check in delete(int).
			delete(messageList.get(i).getMessageNumber());
		}	
	}

	public static int getTotalMessageNumber() throws ShortMessageException, DeviceException
	{
		
		if(ModuleProperties.getInstance().getDeviceException() == true)
		{
			throw new DeviceException();
		}
	
		if(NetProperties.getInstance().getShortMessageException() == true)
		{
			throw new ShortMessageException(NetProperties.getInstance().getShortMessageExceptionStatus(),NetProperties.getInstance().getShortMessageExceptionMessage());
		}	
		
		// Capacity, not the count of stored messages.
		return TOTALNUM;
	}
	
	public static int getSavedMessageNumber() throws ShortMessageException, DeviceException
	{
		int savedMessageNumber = 0;
		if(ModuleProperties.getInstance().getDeviceException() == true)
		{
			throw new DeviceException();
		}
	
		if(NetProperties.getInstance().getShortMessageException() == true)
		{
			throw new ShortMessageException(NetProperties.getInstance().getShortMessageExceptionStatus(),NetProperties.getInstance().getShortMessageExceptionMessage());
		}		
		
		// Counts slot files that exist, whether or not they load.
		for(int i=1;i<=TOTALNUM;i++)
		{
			if(new File(areaMailBoxDir+String.valueOf(i)).exists())
			{
				savedMessageNumber+=1;
			}
		}

		return savedMessageNumber;
	}
	
	public static void setShortMessageBoxListener(ShortMessageBoxListener listener)
	{
		// Replaces any earlier listener; null stops the notifications from receive.
		messageBoxListener = listener;
	}
	
	static boolean isValidMessageNumber(int messageNumber)
	{
		// Only bit 0x2000 is tested; the low byte is not range-checked here.
		if((messageNumber&0x2000 ) == 0)
		{
			return false;
		}
		return true;
	}
	
	public static boolean receive(ShortMessage message) throws DeviceException
	{
		// The message is stamped UNREAD with the current time; this receive time later decides
		// which slot gets overwritten.
		Date date = new Date();
		
		message.setAttribute(1,"UNREAD");
		message.setReceiveTime(date.getTime());
		
		// The first free slot wins: with slots 1 and 2 filled, the message is saved to file "3" as
		// 0x2003 and the listener is told nothing was replaced.
		for(int i=1;i<=TOTALNUM;i++)
		{
			File file = new File(areaMailBoxDir+String.valueOf(i));
			message.setMessageNumber(0x2000 | i);
			if(file.exists() == false)
			{
				// When a ShortMessageManager listener is registered, the message is stored as READ
				// instead.
				if(ShortMessageManager.getShortMessageListener()!=null)
				{
					message.setAttribute(1,"READ");
				}
				message.saveToFile(areaMailBoxDir+String.valueOf(i));
				if(messageBoxListener!=null)
				{
					messageBoxListener.onReceived(areaMailBoxInstance,0x2000 | i, message,false);
				}
				return true;
			}
		}
		
		int deleteMessageNumber = 0;
		ShortMessage deleteMessage = null;
		int savedOverReadMessageNumber = 0;
		ShortMessage savedOverReadMessage = null;
		
		// All slots are full: track the oldest loaded message overall and the oldest READ one; the
		// strict comparison keeps the lower slot on equal times.
		for(int i=1;i<=TOTALNUM;i++)
		{
			ShortMessage tempMessage = new ShortMessage();
			if(tempMessage.loadFromFile(areaMailBoxDir+String.valueOf(i)))
			{
				if(deleteMessage == null)
				{
					deleteMessage = tempMessage;
					deleteMessageNumber = i;
				}
				else
				{
					if(deleteMessage.getReceiveTime()>tempMessage.getReceiveTime())
					{
						deleteMessage = tempMessage;
						deleteMessageNumber = i;
					}
				}
				
				if(tempMessage.getAttribute(1).equals("READ"))
				{
					if(savedOverReadMessage == null)
					{
						savedOverReadMessage = tempMessage;
						savedOverReadMessageNumber = i;
					}
					else
					{
						if(savedOverReadMessage.getReceiveTime()>tempMessage.getReceiveTime())
						{
							savedOverReadMessage = tempMessage;
							savedOverReadMessageNumber = i;
						}
					}
				}
			}
		}
		
		// A read message is preferred for overwriting. For example, with slot 2 read at time 50
		// and slot 5 unread at time 10, slot 2 is replaced.
		if(savedOverReadMessage != null)
		{
			deleteMessage = savedOverReadMessage;
			deleteMessageNumber = savedOverReadMessageNumber;
		}
		
		// False only when every slot file exists but none of them loads.
		if(deleteMessage == null)
		{
			return false;
		}
		
		try 
		{
			// The old file goes through delete(int), so its flag checks run again; a
			// ShortMessageException from them is printed and receive still returns true.
			delete(0x2000 | deleteMessageNumber);
			message.setMessageNumber(0x2000 | deleteMessageNumber);
			if(ShortMessageManager.getShortMessageListener()!=null)
			{
				message.setAttribute(1,"READ");
			}
			message.saveToFile(areaMailBoxDir+String.valueOf(deleteMessageNumber));
			if(messageBoxListener!=null)
			{
				// True tells the listener that an existing message was overwritten.
				messageBoxListener.onReceived(areaMailBoxInstance, 0x2000 | deleteMessageNumber, message,true);
			}
		} 
		catch (ShortMessageException e) 
		{
			e.printStackTrace();	
		}
		return true;
	}
}
