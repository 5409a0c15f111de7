package com.melbedex.services.protocol;

/**

Get statistics for all monitored interfaces.

**/

public class GetDevice{

	/**

	Get device interface statistics.

	<p> This will return all monitored device interfaces.

	@param	hostToDo	The host name.

	@param	PortIn	The port to use.

	@param	DevType	The device type.

	@param	DevNum	The device number.

	@param	LinkName	The link name within the device.

	@param	LinkType	The interface link type.

	@param	Status	status of the interface.	

	@param	Queue	The queue size.

	@param	BytesIn	The bytes in statistics.	

	@param	BytesOut	The bytes out statistics.

	@return	The array identification of the next available interface.

	**/		

	public int getList(String hostToDo, short PortIn, String[] Names, String[] DevType, String[] DevNum, String[] LinkName, String[] LinkType, String[] Status, String[] Queue, String[] BytesIn, String[] BytesOut, String[] Address, int NumNotAvailable){

    	// Declare a stream buffer to hold the HTML page

    	StringBuffer pageIn = new StringBuffer();

    	// Go out and get the page from the host
    	
    	DoNetstat.getFromHost(hostToDo, PortIn, "Netstat Devlinks", " ", pageIn);

    	// Turn the stream buffer into a string
    	
    	String InString = new String(pageIn);

    	// Set up some variables
    	
    	int HowMany = 0;


    	

    	int s = 0, t = 0;
    	boolean getOut = false;
    	int startVar = 0, endVar = 0, notFound = -1;
    	String SaveNumber = "", SaveName = "", SaveType = "";

    	// Upcase the whole page. 

    	InString = InString.toUpperCase();

    	// Go through the string entry by entry

    	while (t < InString.length()){

    		// Get the device name
    		
    		startVar = InString.indexOf("DEVNAME:", t);
    		if (startVar == notFound){
    			t = InString.length();
    			getOut = true;
    		} else {
    			endVar = InString.indexOf(" ", startVar + 9);
    			SaveName = InString.substring(startVar + 9, endVar);
    			t = endVar;
    		}

    		// Get the device type
    		
    		if (getOut == false){
    			startVar = InString.indexOf("DEVTYPE:", t);
    			if (startVar == notFound){
    				t = InString.length();
    				getOut = true;
    			} else {
    				endVar = InString.indexOf(" ", startVar + 9);
    				SaveType = InString.substring(startVar + 9, endVar);
    				t = endVar;
    			}
    		}
    		
    		// Get the device number
    		
    		if (getOut == false){
    			startVar = InString.indexOf("DEVNUM:", t);
    			if (startVar == notFound){
    				t = InString.length();
    				getOut = true;
    			} else {
    				endVar = InString.indexOf("EZZ", startVar + 8);
    				SaveNumber = InString.substring(startVar + 8, endVar);
    				t = endVar;
    			}
    		}	

    		// Get the interface name

    		if (getOut == false){
    			startVar = InString.indexOf("LNKNAME:", t);
    			if (startVar == notFound){
    				t = InString.length();
    				getOut = true;
    			} else {
    				endVar = InString.indexOf(" ", startVar + 9);
    				Names[s] = SaveName;
    				DevType[s] = SaveType;
    				DevNum[s] = SaveNumber;
    				LinkName[s] = InString.substring(startVar + 9, endVar);
    				HowMany = HowMany + 1;
    				t = endVar;
    			}
    		}
    		
    		// Get the link type
    		
    		if (getOut == false){
    			startVar = InString.indexOf("LNKTYPE:", t);
    			if (startVar == notFound){
    				t = InString.length();
    				getOut = true;
    			} else {
    				endVar = InString.indexOf(" ", startVar + 9);
    				LinkType[s] = InString.substring(startVar + 9, endVar);
    				t = endVar;
    			}
    		}
    		
    		// Get the status
    		
    		if (getOut == false){
    			startVar = InString.indexOf("STATUS:", t);
    			if (startVar == notFound){
    				t = InString.length();
    				getOut = true;
    			} else {
    				endVar = InString.indexOf("EZZ", startVar + 8);
    				Status[s] = InString.substring(startVar + 8, endVar);
    				t = endVar;
    			}
    		}	

    		// Get the queue size

    		if (getOut == false){
    			startVar = InString.indexOf("QUESIZE:", t);
    			if (startVar == notFound){
    				t = InString.length();
    				getOut = true;
    			} else {
    				endVar = InString.indexOf(" ", startVar + 9);
    				String temp = InString.substring(startVar + 9, endVar);
    				int startEZZ = temp.indexOf("EZZ", 1);
    				if (startEZZ == notFound){
    			
    					Queue[s] = temp;
    			
    				} else {
    			
    					// DoNetstat puts "<BR>" before each line, so the value ends 4 before the EZZ
    					Queue[s] = temp.substring(0, startEZZ - 4);
    			
    				}
    				t = endVar;
    			}
    		}
    		
    		// Get the bytes in
    		
    		if (getOut == false){
    			startVar = InString.indexOf("BYTEIN:", t);
    			if (startVar == notFound){
//   				 Then try BYTESIN
    			
    				startVar = InString.indexOf("BYTESIN:", t);
    				if (startVar == notFound){
    					t = InString.length();
    					getOut = true;
    				} else {
    					endVar = InString.indexOf(" ", startVar + 9);
    					BytesIn[s] = InString.substring(startVar + 9, endVar);
    					t = endVar;
    				}
    		
    			} else {
    		
    				endVar = InString.indexOf(" ", startVar + 9);
    				BytesIn[s] = InString.substring(startVar + 9, endVar);
    				t = endVar;
    		
    			}
    		}
    		
    		// Get the bytes out
    		
    		if (getOut == false){
    			startVar = InString.indexOf("BYTEOUT:", t);
    			if (startVar == notFound){
//   				 Then try BYTESOUT
    			
    				startVar = InString.indexOf("BYTESOUT:", t);
    				if (startVar == notFound){
    					t = InString.length();
    					getOut = true;
    				} else {
    					endVar = InString.indexOf("EZZ", startVar + 9);
    					String BOut = InString.substring(startVar + 9, endVar);
    					BytesOut[s] = BOut.substring(0, 11);
    					t = endVar;
    				}
    		
    			} else {
    		
    				endVar = InString.indexOf("EZZ", startVar + 9);
    				String BOut = InString.substring(startVar + 9, endVar);
    				BytesOut[s] = BOut.substring(0, 10);
    				t = endVar;
    		
    			}
    		}

    		// Get the destination address if valid

    		if (getOut == false){
    			startVar = InString.indexOf("DESTADDR:", t);
    			if (startVar == notFound){
       				t = InString.length();
       				getOut = true;
    			} else {
       				endVar = InString.indexOf(" ", startVar + 10);
       				Address[s] = InString.substring(startVar + 10, endVar);
       				t = endVar;
       				s = s + 1;
    			}
    		}	
    		
    		if (s > 0){
    			String getStatus = Status[s - 1];
    			startVar = getStatus.indexOf("READY");
    			if (startVar == notFound){
   					startVar = getStatus.indexOf("CONNECTED");
   					if (startVar == notFound){
   						NumNotAvailable = NumNotAvailable + 1;
   					}
   				}
    		}
    		
    		
    	}


    	// Return the next available subscript.
    	
    	return HowMany;
	}



}
