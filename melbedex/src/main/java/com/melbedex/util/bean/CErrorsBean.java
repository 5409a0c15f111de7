package com.melbedex.util.bean;

import com.melbedex.util.CErrors;

/**
 * Class providing method to return to any caller, a jsp page containing the error message for that particular error code
 * 
 *
 */
public class CErrorsBean
{
    public static StringBuffer page=null;
    
    
    /**
     * Return a jsp page containing the error message for that specific error code
     * @param errCode: error code to retrieve the corresponding error message
     * @param pageFrom: which jsp page called this method
     * @param host: address of host associated with the error code
     * @param port: port number of host associated with the error code
     * @param width: table width of the application
     * @return StringBuffer: a jsp page containing the error message corresponding to the error code, pageFrom, host and port
     */
    public StringBuffer getPage(int errCode,String pageFrom,String host,short port,String width){
        String[] parmList=new String[2];
        
        switch(errCode)
        {
        case CErrors.MISMATCHED_RESOURCES:
            CErrors.mismatchedResources(parmList);
            break;
        case CErrors.NORESOURCES_DEF:
            CErrors.noResourcesDefined(parmList);
            break;
        case CErrors.HOSTDOWN:
            CErrors.hostDown(parmList);
            break;
        case CErrors.INVALID_LOGONINFO:
            CErrors.invalidLogonInfo(parmList);
            break;
        case CErrors.NOACCESS_TOHOST:
            CErrors.noAccessToHost(parmList,host,String.valueOf(port));
            break;
        case CErrors.REQFIELD_NOTENTERED:
            CErrors.requiredFieldNotEntered(parmList);
            break;
        case CErrors.NOUSERID:
            CErrors.noUserId(parmList);
            break;
        case CErrors.IOEXCEPTION:
            CErrors.IOError(parmList,host,port);
            break;
        case CErrors.INVALID_PORTNUM:
            CErrors.invalidPortNumber(parmList);
            break;
        case CErrors.UNKNOWN_HOST:
            CErrors.unknownHostError(parmList,host,port);
            break;
        case CErrors.NODATA_FOUND:
            if(pageFrom.compareTo("SysPoint")==0||pageFrom.compareTo("ViewHosts")==0){
                CErrors.noHostDefined(parmList);
            }
            else if(pageFrom.compareTo("LinkView")==0){
                CErrors.noLinkViewData(parmList);
            }
            else if(pageFrom.compareTo("AlertDetail")==0){
                CErrors.noAlertDetailData(parmList);
            }
            else if(pageFrom.compareTo("DeleteResource")==0||pageFrom.compareTo("StartMonitor")==0){
                CErrors.noResourcesDefined(parmList);
            }
            else if(pageFrom.compareTo("PerfAvailAlert")==0){
                CErrors.noResourcesMonitored(parmList);
            }
            else if(pageFrom.compareTo("StartMonitor")==0){
                CErrors.errorStartingMonitor(parmList);
            }
            else {
                CErrors.noDataFound(parmList);
            }    
            break;
            
        default:
            if(pageFrom.compareTo("ViewHosts")==0){
                CErrors.errorViewingHost(parmList,String.valueOf(errCode),"");
            }
            else if(pageFrom.compareTo("AddHost")==0){
                CErrors.errorAddingHost(parmList,String.valueOf(errCode),"");
            }
            else if(pageFrom.compareTo("AddResource")==0){
                CErrors.errorAddingResource(parmList,String.valueOf(errCode),"");
            }
            else if(pageFrom.compareTo("ViewResource")==0){
                CErrors.errorViewingResource(parmList,String.valueOf(errCode),"");
            }
            else if(pageFrom.compareTo("DeleteHosts")==0){
                CErrors.errorDeletingHost(parmList,String.valueOf(errCode),"");
            }
            else{
                CErrors.unknownError(parmList);
            }
            break;
        }
	    StringBuffer result=CErrors.formatError(parmList[0],parmList[1],width);
	    page=result;
	    return result;
	    
	}
}
