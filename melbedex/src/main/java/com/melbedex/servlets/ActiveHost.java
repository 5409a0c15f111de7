/*
 * Checks that a host picked by name can be reached, then sends the browser on to the login page
 * for it. doGet copies request parameters into locals and looks the picked name up in the host
 * list fetched from the host named by Host. It then tries a TCP connection to the listed address
 * and port. On any failure it prints an error page with an OK button that closes the window; on
 * success it writes a script that replaces the location with an ActiveHostPage URL carrying the
 * same parameters plus the resolved address and port. doPost hands over to doGet, so both behave
 * the same.
 */
package com.melbedex.servlets;

import com.melbedex.services.protocol.GetHosts;
import com.melbedex.util.CErrors;
import com.melbedex.util.MenuHome;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
* Validate the host data.
*
*/
public class ActiveHost extends HttpServlet implements SingleThreadModel {
	
	/**
	* This method forwards the Post method to the doGet method.
	*
	* @param req  HTTP request object
	* @param res  HTTP response object
	* @return none
	* @exception ServletException if servlet error occurs
	* @exception IOException if I/O error occurs
	*/

  	public void doPost(HttpServletRequest req, HttpServletResponse res)throws ServletException, IOException
  	{
  		// POST requests take the same path as GET, so form posts and links are handled alike.
  		doGet(req, res);
  	}

	/**
	* This method processes the Get method from the browser.
	*
	* @param req  HTTP request object
	* @param res  HTTP response object
	* @return none
	* @exception ServletException if servlet error occurs
	* @exception IOException if I/O error occurs
	*/

    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

		MenuHome myMenu = new MenuHome();

		String title = "Contacting Host";

		String hostToDo = null;
		String newHostToDo = null;
		String company = null;
		String menuType = null;
		String reportType = null;
		String newHostAddress = null;

		String alertName = null;

		String destToDo = null;
		String destName = null;

		String hostName = null;
		String portToDo = null;

		String servletToDo = null;
		String servletNameToDo = null;
		// Access defaults to "0" when the request does not carry it and is passed on unchanged to
		// the next page.
		String access = "0";

		boolean hostError = false;
		// 5050 is the port used to reach the host named by Host when HostPort is missing or does
		// not parse.
		short portIn = 5050;
		short newPort = 0;

		StringBuffer page = new StringBuffer(200);

		Enumeration values = req.getParameterNames();

        // Only the first value of each known parameter is kept, names are matched
        // case-sensitively, and names not listed below are ignored.
        while(values.hasMoreElements()){
            String name = (String)values.nextElement();

            if (name.compareTo("HostName")==0){
                hostName = req.getParameterValues(name)[0];
            }else if(name.compareTo("Access")==0){
                access = req.getParameterValues(name)[0];
            }else if(name.compareTo("Company")==0){
                company = req.getParameterValues(name)[0];
            }else if(name.compareTo("NewHost")==0){

                newHostToDo = req.getParameterValues(name)[0];

                   }else if(name.compareTo("MenuType")==0){
                menuType = req.getParameterValues(name)[0];
            }else if(name.compareTo("ReportType")==0){
                reportType = req.getParameterValues(name)[0];
            }else if(name.compareTo("Host")==0){
                hostToDo = req.getParameterValues(name)[0];
            }else if(name.compareTo("Servlet")==0){
                servletToDo = req.getParameterValues(name)[0];
            }else if(name.compareTo("ServletName")==0){
                servletNameToDo = req.getParameterValues(name)[0];
            }else if(name.compareTo("AlertName")==0){
                alertName = req.getParameterValues(name)[0];
            }else if(name.compareTo("Dest")==0){
                destToDo = req.getParameterValues(name)[0];
            }else if(name.compareTo("NewAddress")==0){
                newHostAddress =  req.getParameterValues(name)[0];
            }else if(name.compareTo("NewPort")==0){
                String tmp = req.getParameterValues(name)[0];
                try {
                    newPort = Short.parseShort(tmp);
                }catch(NumberFormatException e) {
                }
            }else if(name.compareTo("DestName")==0){
                destName = req.getParameterValues(name)[0];
            }else if(name.compareTo("HostPort")==0){
                // Short.parseShort rejects non-numbers and values outside -32768..32767; for
                // example HostPort=70000 throws, the exception is swallowed and portIn stays 5050,
                // while portToDo keeps the raw text.
                portToDo = req.getParameterValues(name)[0];
                try {
                    portIn = Short.parseShort(portToDo);
                }catch(NumberFormatException e) {
                }
            }
		}
		// Only a host of the monitor's host list is contacted, at the address and port the list gives
		newHostAddress = null;
		newPort = 0;
	 	if (newHostAddress == null) {
			int HowMany = 0;
			String[] Addresses = new String[2000];
			String[] Names = new String[2000];
			short[] Ports = new short[2000];

			// The list is fetched into three parallel arrays of 2000 slots, and the returned count
			// is read as the number of filled entries.
			HowMany = GetHosts.getHostList(hostToDo, portIn, Addresses, Names, Ports);

			// The first entry whose name matches NewHost ignoring case supplies the address and
			// port; for example, NewHost "east" matches a listed "EAST". If nothing matches,
			// newPort stays 0.
			for (int r = 0; r < HowMany; r++){
				if (newHostToDo.compareToIgnoreCase(Names[r]) == 0) {
					newHostAddress = Addresses[r];
					newPort = Ports[r];
					break;
				}
			}
			// An empty list sets the error here, which stops the generic not-active message below
			// from being appended as well.
			if (HowMany == 0) {
                page.append("No hosts to select");
                hostError = true;
			}
		}

		// A zero port means no list entry matched, so no connection is tried.
		if (newPort != 0) {
			Socket echoSocket = null;
			InetAddress iAddr = null;

			// Reachability is judged only by whether a TCP connection opens, and the socket is
			// closed at once without sending anything. A failed name lookup, a refused connection
			// and any other exception all give the same message.
			try {
				iAddr = InetAddress.getByName(newHostAddress);
				echoSocket = new Socket(iAddr , newPort);
				echoSocket.close();
			} catch (java.net.UnknownHostException e) {
                hostError = true;
                page.append("The selected host may not be active.");
			} catch (IOException e) {
                hostError = true;
                page.append("The selected host may not be active.");
			} catch(Exception e) {
                hostError = true;
                page.append("The selected host may not be active.");
			}
		} else {
			// The flag check keeps the page to a single message: when the list was empty, page
			// already holds the no-hosts text.
			if (!hostError) {
				hostError = true;
				page.append("The selected host may not be active.");
			}
		}

		res.setContentType("text/html");
		final PrintWriter out = res.getWriter();

        out.println("<html><head>");
        out.println("<title>" + title + "</title></head>");

        if (hostError) {
			out.println("<body bgcolor='#cccccc'><br>");
			// formatError returns a new buffer that replaces page, and the OK button appended to
			// it closes the window on submit. The picked name is HTML-escaped because it comes
			// from the request.
			page = CErrors.formatError("Cannot Change To " + escapeHtml(newHostToDo), page.toString(), "250");
            page.append("<center><form onsubmit=self.close()><br><input type=submit value=OK></form></center>");
            out.println(page.toString());
        } else {
			out.println("<body><script language=\"JavaScript\">");
            // The two URL forms differ only in that Dest and DestName are added when a Dest was
            // given.
            if (destToDo == null) {

				// Each value is URL-encoded, encodeURL may add the session id, and the whole URL
				// is then escaped for a double-quoted JavaScript string. The string literal opened
				// here stays open, so the optional parameters below land inside it.
				out.print("location.replace(\"" + escapeJs(res.encodeURL("/" + enc(company) + "/servlet/" + "ActiveHostPage" +
								"?" + "&Servlet=" + enc(servletToDo)   +
								"&ServletName=" + enc(servletNameToDo)  +
								"&Access=" + enc(access)  +
								"&HostPort=" + portIn  +
								"&NewAddress=" + enc(newHostAddress)  +
								"&NewPort=" + newPort  +
								"&NewHost=" + enc(newHostToDo)  +
								"&Host=" + enc(hostToDo)  +
								"&Company=" + enc(company)  +
								"&HostName=" + enc(hostName))) + "");

				// These optional parameters are appended inside the still-open string literal,
				// escaped for JavaScript but not URL-encoded.
				if (alertName != null) {
					out.print("&AlertName=" + escapeJs(alertName));
				}

				if (menuType != null) {
					out.print("&MenuType=" + escapeJs(menuType));
				}

				if (reportType != null) {
					out.print("&ReportType=" + escapeJs(reportType));
				}

				// Closes the string literal and the location.replace call opened above.
				out.println("\");");
            } else {
				// Dest and DestName follow HostName; the optional parameters and the closing quote
				// come after, as in the other branch.
				out.print("location.replace(\"" + escapeJs(res.encodeURL("/" + enc(company) + "/servlet/" + "ActiveHostPage" +
								"?" + "&Servlet=" + enc(servletToDo)   +
								"&ServletName=" + enc(servletNameToDo)  +
								"&Access=" + enc(access)  +
								"&HostPort=" + portIn  +
								"&NewAddress=" + enc(newHostAddress)  +
								"&NewPort=" + newPort  +
								"&NewHost=" + enc(newHostToDo)  +
								"&Host=" + enc(hostToDo)  +
								"&Company=" + enc(company)  +
								"&HostName=" + enc(hostName)  +
								"&Dest=" + enc(destToDo)  +
								"&DestName=" + enc(destName))) + "");
				if (alertName != null) {
					out.print("&AlertName=" + escapeJs(alertName));
				}

				if (menuType != null) {
					out.print("&MenuType=" + escapeJs(menuType));
				}

				if (reportType != null) {
					out.print("&ReportType=" + escapeJs(reportType));
				}

				out.println("\");");
            }
			out.println("</script>");
        }
		out.println("</body></html>");
		out.close();
    }

    /**
     * A null value goes through String.valueOf and is sent as the text "null". The one-argument
     * URLEncoder.encode uses the platform default charset and turns spaces into '+'.
     */
    private static String enc(String s) {
        return URLEncoder.encode(String.valueOf(s));
    }

    /**
     * Replaces the five characters that are special in HTML text and quoted attributes with
     * entities; for example, a<b becomes a&lt;b, and a null value becomes "null".
     */
    private static String escapeHtml(String s) {
        String v = String.valueOf(s);
        StringBuffer sb = new StringBuffer(v.length() + 16);
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String escapeJs(String s) {
        String v = String.valueOf(s);
        StringBuffer sb = new StringBuffer(v.length() + 16);
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            if (c < 0x20 || c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>'
                    || c == '&' || c == 0x2028 || c == 0x2029) {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int j = hex.length(); j < 4; j++) {
                    sb.append('0');
                }
                sb.append(hex);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

}
