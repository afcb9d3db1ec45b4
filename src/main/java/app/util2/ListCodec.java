/*
 * Turns string lists into a bracketed, separator-joined form and back, with comma as the default
 * separator; it also formats gold and money amounts as display text.
 */
package app.util2;

import app.util.log.Log2;

import java.util.ArrayList;
import java.util.List;

public class ListCodec
{
	public static List<String> decode(String stringRepresentation)
	{
		return decodeWith(stringRepresentation, ",");
	}
	
	//This method allows for custom encoded list.
	public static List<String> decodeWith(String stringRepresentation, String separator)
	{
		// Null, empty and two-character input all yield an empty list, so "[]" decodes to no
		// items.
		if((stringRepresentation == null) || stringRepresentation.length() <= 2)
			return new ArrayList<>();		
		
		List<String> list = new ArrayList<>();
		if(stringRepresentation.startsWith("[") && stringRepresentation.endsWith("]"))
		{
			String item = stringRepresentation.substring(1, stringRepresentation.length() - 1);
			// split treats the separator as a regular expression and drops trailing empty strings;
			// "[a,b]" gives a and b.
			for(String s : item.split(separator))
			{
				list.add(s);
			}
		}
		else
		{
			Log2.error("Invalid String to decode '"+stringRepresentation+"'");
		}
		return list;
	}

	public static String encode(List<String> items)
	{
		return encodeWith(items, ",");
	}
	
	//This method allows for custom encoded list.
	public static String encodeWith(List<String> items, String separator)
	{
		if(items == null || items.isEmpty())
			return "[]";
		
		StringBuilder builder = new StringBuilder();
		builder.append('[');
		boolean first = true;
		for(String s : items)
		{
			//A value containing separator would break decoding. So replace it with underscore.
			if(s.contains(separator))
			{
				Log2.logInfo("Found separator character '"+separator+"' in '"+s+"' while encoding. Replacing...");
				// replaceAll also reads the separator as a regular expression, so ["a","b,c"]
				// encodes as "[a,b_c]".
				s = s.replaceAll(separator, "_");
			}
			
			if(!first)
				builder.append(separator);
			else
				first = false;
			builder.append(s);
		}
		builder.append(']');
		return builder.toString();
	}

	public static String formatGold(int amount)
	{
		return amount + " Gold";
	}

	public static String formatMoney(int whole, int cents)
	{
		StringBuilder builder = new StringBuilder();
		builder.append("$ ").append(whole).append(".");
		// Cents below 10 get a leading zero: whole 12 and cents 5 give "$ 12.05".
		String centStr = (cents == 0) ? "00" : ((cents < 10) ? "0" + cents :String.valueOf(cents));
		builder.append(centStr);
		return builder.toString(); 
	}
}
