package com.melbedex.util.bean;

import com.melbedex.services.protocol.GetHosts;
import com.melbedex.services.protocol.GetSAFOption;
import com.melbedex.services.protocol.GetUserId;
import com.melbedex.services.protocol.VerifySAFOption;
import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Menu;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.servlet.http.HttpSession;

/**
 * Class enabling communication with GetHosts, GetSAFOption, VerifySAFOption, GetUserID while establishing communication
 * with NPM server.
 * 
 *
 */
public class LogonBean
{
    private String[] infoArr = null;
    
    public LogonBean() {
        super();
        infoArr = new String[2];
    }

    /**
    * Method to authenticate which level of services the user is entitled to and returns the user access level.
    * Also this method removes invalid user profiles from the profileTable
    *
    * @param userId: User id to be validated.
    * @param password: User password.
    * @param address: Address of host to be connected to.
    * @param portStr: Port number of host to be connected to.
    * @param company: Company name.
    * @param key: String containing company name, user id, address and port of server.
    * @param session: Current session
    *
    * @return String[]: Access level (or error code) at index 0 and the matching host name at index 1.
    *
    */
    public String[] getUserLogonInfo(String userId, String password, String address, String portStr, String company, String key, HttpSession session){
        System.err.println("###################Session created for " + key + " created at:" + String.valueOf(session.getCreationTime()) + "####################");
        System.err.flush();
            
    	boolean gotUserID = false;
    	boolean gotError = false;
    	int access = Menu.AESPM;
    	
    	int option = 5;
    	int defaultOption = 25;
    	
    	try {
    	    if(address!=null && address.trim().length()!=0)
    	        address = InetAddress.getByName(address).getHostAddress();
    	}catch (UnknownHostException uhe) {
    	    access = CErrors.UNKNOWN_HOST;
    	    gotError = true;
    	}
    	
    	//checking to ensure that port number entered by user is valid
    	short portNum = 5050;
    	try {
        	portNum = Short.parseShort(portStr);
        }catch(NumberFormatException e) {
            access = -2;
            gotError = true;
        }
    	if(!gotError){
    	//checking to ensure that all request fields must have been entered by users
    	if(portStr==null||address==null||userId==null||password==null
    	|| portStr.trim().length()==0 || address.trim().length()==0
    	|| userId.trim().length()==0 || password.trim().length()==0){
    		access=CErrors.REQFIELD_NOTENTERED;
    		gotError = true;
    	}
    	else{
    		//possible that request userID and requested password is not in uppercase
            userId = userId.toUpperCase();
            password = password.toUpperCase();
    	}
    	}

		if(!gotError){
    	//determine the security access option of the host to be connected to
    		option = GetSAFOption.getOption(address, portNum, defaultOption);
    		if(option > 2) {
    		option = 0;
    	  }
        }
        
    	if(!gotError){
    	if(option==0){
    		access = Menu.MASTER_0_2;
    		/*
            * Checks for the existence of userId in Security Access File for the various levels and compare
            * the userId and password input by the user against the userIDs in the SAFs.
            */
    		
    		short subCommand=1;
    		int numOfUsersForMaster=0;
    		int numOfUsersForOM=0;
    		int numOfUsersForPM=0;
    		String[] userIdArr=new String[2000];
    		String[] passwordArr=new String[2000];
    		
            //Getting users for Incident Master (GOD USERS)
			numOfUsersForMaster=GetUserId.getUserIDList(address,portNum,subCommand,userIdArr,passwordArr);
			
            for(int t=0; numOfUsersForMaster>0 && t<numOfUsersForMaster; t++) {
                if(userId.compareToIgnoreCase(userIdArr[t])==0 &&
                   password.compareToIgnoreCase(passwordArr[t])==0) {
                    gotUserID=true;
                    break;
                }
            }//end for
            
            if(!gotUserID) {
                access=Menu.AESOM2;
                subCommand=3;
                
                // Clean up the user id and password arrays before getting a new list
                CFunctions.emptyArr(userIdArr);
                CFunctions.emptyArr(passwordArr);
                
                // Getting users for Operator Manager (also called Normal Users)
                numOfUsersForOM=GetUserId.getUserIDList(address,portNum,subCommand,userIdArr,passwordArr);
                
                for(int t=0; numOfUsersForOM>0 && t<numOfUsersForOM; t++) {
            		if(userId.compareToIgnoreCase(userIdArr[t])==0 &&
                       password.compareToIgnoreCase(passwordArr[t])==0) {
            			gotUserID=true;
            			break;
                    }
                }//end for
            }//end if
            
            if(!gotUserID) {
                access=Menu.AESPM;
                subCommand=2;
                
                // Clean up the user id and password arrays before getting a new list
                CFunctions.emptyArr(userIdArr);
                CFunctions.emptyArr(passwordArr);
                
                // Getting users for Performance Manager
                numOfUsersForPM=GetUserId.getUserIDList(address,portNum,subCommand,userIdArr,passwordArr);
                
                for(int t=0; numOfUsersForPM>0 && t<numOfUsersForPM; t++) {
            		if(userId.compareToIgnoreCase(userIdArr[t])==0 &&
                       password.compareToIgnoreCase(passwordArr[t])==0){
            			gotUserID=true;
            			break;
                    }
                }//end for
            }//end if
            
            //Clean up user id and password arrays
            CFunctions.cleanUpArr(userIdArr);
            CFunctions.cleanUpArr(passwordArr);
            
            if(numOfUsersForMaster==0 && numOfUsersForOM==0 && numOfUsersForPM==0){
            	access = CErrors.NOACCESS_TOHOST;
            	gotError=true;
            }
        //end if(option==0)
    	}
    	}//end if(!gotError)

    if(!gotError && (option==1 || option==2)) {
		short reasonCode=0;
		short optionIn=(short)option;
		
		String returnReason="00";
		returnReason=VerifySAFOption.getOption(address,portNum,userId,password,reasonCode,optionIn);
		String r=returnReason.substring(0,1);
		
		//integer after reason code indicate the access level the user can login as
		if(r.compareTo("0")==0) {
            gotUserID=true;
        }
		
		String accessStr=returnReason.substring(1,2);
		access=Integer.parseInt(accessStr);
        access=Menu.filterAccess(access);
    }
	
	if(!gotError && !gotUserID){
		access=CErrors.INVALID_LOGONINFO;
		gotError=true;
	}
	
    /**
    *
    * Look up the name of the host whose address and port number
    * match the ones the user logged on to.
    *
    */
	String[] addressArr = new String[2000];
	String[] nameArr=new String[2000];
	short[] portNumArr = new short[2000];
	int numOfHost=0;
	
    if(gotUserID){
		numOfHost=GetHosts.getHostList(address,portNum,addressArr,nameArr,portNumArr);
		
        for(int r=0; r<numOfHost;r++){
            if(address.compareToIgnoreCase(addressArr[r])==0 &&
               portNum == portNumArr[r]){
                infoArr[1]=nameArr[r];
                break;
            }
        }//end for with verifying data
		
    }// end if gotUserID

	/**
	 * If no error occurred, store the user id, address and port in the session and
	 * save the user profile.
	 *
     *  The profile string is in the following format:
     *    "userId%sessionId%creationTime%"
     *  - sessionId: This is the returned value from session.getId()
     *  - creationTime: This is the returned value from session.getCreationTime(),
     *    in milliseconds.
	 */
	if(!gotError){
		session.setAttribute("UserID", userId);
		session.setAttribute("HostAddress", address);
		session.setAttribute("Port", portStr);
		session.setAttribute("Access", String.valueOf(access));

		String currentSessionId = session.getId();
		long sessionCreate = session.getCreationTime();
		String currentSessionDate = Long.toString(sessionCreate);

		String newProfileStr = userId + "%" + currentSessionId + "%" + currentSessionDate + "%";
		/*
		 * Remove invalid profiles associated with this key before updating.
		 */
		 CFunctions.removeInvalidUserProfile(address, portNum, key, session);

		 /*
		  * try to update the profile.
		  */
		 CFunctions.updateUserProfile(address, portNum, key, newProfileStr);
	}


        infoArr[0] = String.valueOf(access);
        
    return(infoArr);
    }//end getUserLogonInfo
    
}
