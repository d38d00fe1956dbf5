package com.ixnevel.trampoline.utilities.text;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * Class for performing operations on a string that is used as part of an HTML document.
 *
 */
public class TextParser {

	public static String[] DEFAULT_INCLUSIVE_HTML = {"p", "br", "b","i", "a", "em", "strong"};
	public static String[] DEFAULT_EXCLUSIVE_HTML = {"script", "object", "embed"};
	
  public static String limitLengthBySentence(String in, int maxSentences)
  {
  	int startIndex = 0;
  	int stopIndex = 0;
  	
  	StringBuffer output = new StringBuffer();
  	
  	for(int count = 0; count < maxSentences; count++)
  	{
  		stopIndex = in.indexOf(". ", startIndex);
  		
  		if(stopIndex == -1)
  		{
  			output.append(in.substring(startIndex));
  			break;
  		}
  		
  		output.append(in.substring(startIndex, stopIndex + 2));
  		startIndex = stopIndex + 2;
  	}
  	
    return output.toString();
  }
  
	public static String limitLengthByWord(String in, int wordLimit)
	{
		StringTokenizer st = new StringTokenizer(in, " ");
		StringBuffer out = new StringBuffer();
		int tokenCount = st.countTokens();

		for (int i = 0; i < wordLimit && i < tokenCount; i++)
		{

			if (i > 0)
				out.append(" ");
			
			out.append(st.nextToken());
		}
		return out.toString();
	}

  /**
   * Takes in a string containing \n characters and converts them to the 
   * equivalent HTML tag.
   * 
   * @param in - String to process
   * @return - String with \n characters converted to <br> tags.
   */
  public static String addBreakTags(String in)
  {
    return in.replaceAll("\n", "<br>\n");
  }

  /**
   * Takes in a string containing \n characters and converts them to either an 
   * ordered or unordered list, based on the value of ordered.  Lines ending with
   * a <br> tag will be left alone and not make items in the list
   * 
   * @param in String to process
   * @param ordered Boolean flag for ordered and unordered List
   * @return String with HTML OL or UL tags added
   */
  public static String addListTags(String in, boolean ordered)
  {
  	int stopIndex = 0;
  	int startIndex = 0;
  	
    StringBuffer output = new StringBuffer();
    
    if(ordered)
      output.append("<ol>\n");
    else
      output.append("<ul>\n");
    
    while(true)
    {
    	stopIndex = in.indexOf("\n", startIndex);
    	
    	if(stopIndex == -1)
    	{
    		output.append(in.substring(startIndex));
    		break;
    	}
    	
    	String currentLine = in.substring(startIndex, stopIndex);
    	// a CR before the LF is dropped too
    	if(currentLine.endsWith("\r"))
    		currentLine = currentLine.substring(0, currentLine.length() - 1);
    	
    	if(!currentLine.endsWith("<br>"))
    		output.append("<li>");
    	
    	output.append(currentLine);
    	output.append("\n");
    	
    	startIndex = stopIndex + 1;
    }

    if(ordered)
    	output.append("</ol>\n");
    else
    	output.append("</ul>\n");
    
    return output.toString();
  }
  
  public static String wrapWord(String in, String word, String preWord, String postWord)
  {
    return in.replace(word, preWord + word + postWord);
  }
  
  public static String stripHTML(String in)
  {
    return in.replaceAll("<\\s*/?[\\w]+\\b[^>]*/?>", "");
  }
  
  public static String boldWord(String in, String word)
  {
    return wrapWord(in, word, "<B>", "</B>");
  }
  
  public static String boldWords(String in, String[] words)
  {
    for(int i = 0; i < words.length; i++)
    {
      in = boldWord(in, words[i]);
    }
    
    return in;
  }
  
  private static HashMap getParticleMap()
  {
    HashMap result = new HashMap();
  
    result.put("a",null);
    result.put("all",null);
    result.put("also",null);
    result.put("an",null);
    result.put("and",null);
    result.put("are",null);
    result.put("as",null);
    result.put("at",null);
    result.put("be",null);
    result.put("but",null);
    result.put("by",null);
    result.put("can",null);
    result.put("could",null);
    result.put("did",null);
    result.put("do",null);
    result.put("does",null);
    result.put("don't",null);
    result.put("every",null);
    result.put("for",null);
    result.put("from",null);
    result.put("go",null);
    result.put("had",null);
    result.put("has",null);
    result.put("have",null);
    result.put("he",null);
    result.put("her",null);
    result.put("here",null);
    result.put("him",null);
    result.put("his",null);
    result.put("how",null);
    result.put("i",null);
    result.put("if",null);
    result.put("in",null);
    result.put("is",null);
    result.put("it",null);
    result.put("me",null);
    result.put("my",null);
    result.put("no",null);
    result.put("of",null);
    result.put("off",null);
    result.put("on",null);
    result.put("one",null);
    result.put("or",null);
    result.put("our",null);
    result.put("out",null);
    result.put("she",null);
    result.put("so",null);
    result.put("such",null);
    result.put("than",null);
    result.put("that",null);
    result.put("the",null);
    result.put("their",null);
    result.put("them",null);
    result.put("then",null);
    result.put("there",null);
    result.put("these",null);
    result.put("they",null);
    result.put("this",null);
    result.put("to",null);
    result.put("too",null);
    result.put("up",null);
    result.put("us",null);
    result.put("was",null);
    result.put("we",null);
    result.put("were",null);
    result.put("what",null);
    result.put("when",null);
    result.put("where",null);
    result.put("which",null);
    result.put("while",null);
    result.put("who",null);
    result.put("why",null);
    result.put("with",null);
    result.put("would",null);
    result.put("you",null);
    result.put("your",null);
        
    return result;
  }
  
  public static String[] parseSearchString(String in)
  {
    StringTokenizer st = new StringTokenizer(in, " ");
    HashMap tokens = new HashMap();
    ArrayList finalTokens = new ArrayList();
    
    //unique up the tokens.
    int numTokens = st.countTokens();
    
    for(int i = 0; i < numTokens; i++)
    {
      String token = st.nextToken();
      
      if(token.startsWith("\""))
      {
        if(!token.endsWith("\""))
        {
          token = token.substring(1);
          
          do
          {
            if(!st.hasMoreTokens())
              break;
            
            i++;
            
            String newToken = st.nextToken();
            
            if(newToken.endsWith("\""))
            {
              token += (" " + newToken.substring(0,newToken.length() - 1));
              break;
            }
            
            token += (" " + newToken);
            
          } while(true);
        }
        else
          // a lone quote gives an empty token
          token = token.substring(1, Math.max(1, token.length() - 1));
      }
      
      // empty tokens, such as "", are no search words
      if(token.length() > 0)
        tokens.put(token,null);
    }
    
		Iterator i = tokens.keySet().iterator();
		
		// removing the common particles
		HashMap particles = getParticleMap();
		
		while(i.hasNext())
		{
			String currentKey = (String) i.next();
			
			if (tokens.size() > 1)
			{
				if (!particles.containsKey(currentKey.toLowerCase()))
					finalTokens.add(currentKey);
			} else
			{
				finalTokens.add(currentKey);
			}
		}
    
    String finalReturn[] = (String[]) finalTokens.toArray(new String[0]);
    
    return finalReturn;
  }
  
  public static String[] getSentencesContaining(String in, String[] words, int size)
  {
    StringTokenizer st = new StringTokenizer(in, "\n");
    TreeMap cacheMap = new TreeMap();
    
    while(st.hasMoreTokens())
    {
      String currentToken = (st.nextToken()).trim();
      
      //remove all empty tokens.
      if(currentToken.length() == 0)
        continue;

      StringTokenizer subTokenizer = new StringTokenizer(currentToken, ".");

      while(subTokenizer.hasMoreTokens())
      {
        currentToken = (subTokenizer.nextToken()).trim();
        
        int count = countOccurences(currentToken, words);

        if(count > 0)
        {
          if(cacheMap.get(new Integer(count)) == null)
          {
            ArrayList tmp = new ArrayList();
            tmp.add(currentToken);
            cacheMap.put(new Integer(count), tmp);
          }
          else
          {
            ArrayList tmp = (ArrayList) cacheMap.get(new Integer(count));
            tmp.add(currentToken);
          }
        }
      }
    }

    ArrayList sentences = new ArrayList();
    
    if(size > 0)
    {
      while(sentences.size() < size && cacheMap.size() > 0)
      {
        ArrayList current = (ArrayList) cacheMap.get(cacheMap.lastKey());

        for (int i = 0; i < current.size() && sentences.size() < size; i++)
        {
          sentences.add(current.get(i));
        }

        cacheMap.remove(cacheMap.lastKey());
      }
    }
    else
    {
      while(cacheMap.size() > 0)
      {
        ArrayList current = (ArrayList) cacheMap.get(cacheMap.lastKey());

        for (int i = 0; i < current.size(); i++)
        {
          sentences.add(current.get(i));
        }

        cacheMap.remove(cacheMap.lastKey());
      }
    }

    return (String[])sentences.toArray(new String[0]);
  }
  
  private static boolean checkIfCompleteWord(String in, String sub, int index)
  {
      //check the characters in front of and after this occurence
      boolean found = false;
      
      if(index == 0 || in.charAt(index - 1) == ' ' || in.charAt(index - 1) == '\n')
      {
        if(in.length() > index + sub.length())
        {
          if(in.charAt(index + sub.length()) == ' ')
             found = true;
          else if(in.charAt(index + sub.length()) == '.')
            found = true;
          else if(in.charAt(index + sub.length()) == ',')
            found = true;
          else if(in.charAt(index + sub.length()) == '\n')
            found = true;
        }
        else
          found = true;        
      }
      
      return found;
  }
  
  private static int countOccurences(String in, String[] words)
  {
    int count = 0;
    int index = 0;    
    int currIndex = 0;
    
    in = in.toLowerCase();
    
    for(int i = 0; i < words.length; i++)
    {
      currIndex = 0;
      String currWord = words[i].toLowerCase();

      while(true)
      {
        index = in.indexOf(currWord, currIndex);

        if(index == -1 || currWord.length() == 0)
          break;
        
        if(checkIfCompleteWord(in, currWord, index))
        {
          count++;
        }

        currIndex = index + currWord.length();
      }
    }

    return count;
  }
  
  /*
   * Returns the input string with extremely long words (strings without
   * spaces, returns, etc.) split up with spaces inserted every N characters,
   * such that no sequence of characters in the string is greater than a
   * certain length. A size of 0 uses 28 characters.
   */
  public static String spaceLongWords(String in, int size) {
	
	String entries[] = in.split("\\s");
	int increment = 28;
	if (size != 0)
		increment = size;
	
	for (int i = 0; i < entries.length; i++) {
		if (entries[i].length() > increment) {
			// loop over entry in chunks of size increment with space in between
			int numsplit = entries[i].length() / increment;
			String replace = "";
			for (int j = 0; j <= numsplit; j++) {
				int beg = j * increment;
				int end = (j+1) * increment;
				if (end < entries[i].length())
					replace += entries[i].substring(beg, end);
				else if (beg < entries[i].length())
					replace += entries[i].substring(beg, entries[i].length());
				replace += " ";
			}
			in = in.replace(entries[i], replace);
		}
	}
	
	return in;
  }
  
  /* 
   * Return a string safe to display in a HTML snippet (i.e. it doesn't contain
   * HTML which will cause undesired results
   * 
   * 	in 			: the HTML to be checked
   * isInclusive :  determines whether the tags string will be used as a inclusive or exclusive filter
   * 			 	if isInclusive == true tags = {a, b, br} returns only the <a> <b> and <br> tags. 
   * 			 	if isInclusive == false tags = {a, b, br} returns all the tags but <a><b><br>
   */
  public static String safeHTML(String in, String[] tags, boolean isInclusive)
  {
  	boolean executeFilter = true;

  	StringBuffer out = new StringBuffer();
  	String potentialTag = "";
  	boolean print = true;
  	boolean keepTag = false;

	if (!isInclusive)
	{
	  	for (int i = 0; i < tags.length; i++)
		{
			in = in.replaceAll("(?i)<\\s*/?" + tags[i] + "\\b[^>]*/?\\s*>", "" );
		}
		
		return in;
	}
	else
	{
	  	if(executeFilter)
	  	{
        char[] inChars = in.toCharArray();

        for (int i = 0; i < inChars.length; i++)
        {
          if (inChars[i] == '<')
          {
            potentialTag = "";
            int j = i;
            for (j = i; j < inChars.length && inChars[j] != '>'; j++)
            {
              potentialTag += inChars[j];
            }

            if (j < inChars.length && inChars[j] == '>')
            {
              potentialTag += inChars[j];
            }

            print = false;
            keepTag = false;

            String normTag = potentialTag.toLowerCase();

            for (int k = 0; k < tags.length; k++)
            {
              // a tag with an event handler or a script URL is not kept
              if (normTag.matches("<\\s*/?" + tags[k] + "\\b[^>]*/?>") && !normTag.matches("(?s).*(\\bon\\w+\\s*=|(java|vb)script:).*"))
              {
                keepTag = true;
                break;
              }
            }
          }

          if (inChars[i] == '>')
          {
            print = true;

            if (keepTag)
            {
              out.append(potentialTag);
              keepTag = false;
            }
          }
          
          if (print && inChars[i] != '>' && inChars[i] != '<')
            out.append(inChars[i]);

        }
      }
	}

    return out.toString();
  }
}
