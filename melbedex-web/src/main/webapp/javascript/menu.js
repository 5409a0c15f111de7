// Scripts of the menu bars and forms: the SNMP, options and change host windows, and the date
// checks of the session log and traceroute history forms (form "graph").

// The SNMP window: the MIB chooser and the MIB pages.
function openSnmpWin(url) {
  var win = window.open(url, "SnmpWin", "toolbar=no,menubar=no,status=yes,scrollbars=yes,resizable,height=600,width=800");
  win.focus();
}

// The options window: report options, graph look, hidden graphs.
function openOptionsWin(url) {
  var win = window.open(url, "OptionsWin", "toolbar=no,menubar=no,status=yes,scrollbars=yes,resizable,height=600,width=750");
  win.focus();
}

// The change host window, for the host chosen in the form "hostList" (radio buttons NewHost).
function openCHWin(url) {
  var list = document.hostList.NewHost;
  var newHost = null;
  if (list.length == null) {
    if (list.checked) newHost = list.value;
  } else {
    for (var i = 0; i < list.length; i++)
      if (list[i].checked) newHost = list[i].value;
  }
  if (newHost == null) {
    alert("Please select a host.");
    return false;
  }
  var win = window.open(url + "&NewHost=" + encodeURIComponent(newHost), "CHWin", "toolbar=no,menubar=no,status=yes,scrollbars=yes,resizable,height=300,width=450");
  win.focus();
  return false;
}

// An empty date is allowed; a date given must be mm/dd/yyyy with a four digit year.
function dateIsComplete(field, which) {
  if (field == null || field.value.length == 0) return true;
  if (/^\d{1,2}\/\d{1,2}\/\d{4}$/.test(field.value)) return true;
  alert("No " + which + " date of the form mm/dd/yyyy was entered.\n Note: The year should be four digits long.");
  return false;
}

// An empty time is allowed; a time given must be hh:mm or hh:mm:ss.
function timeIsComplete(field, which) {
  if (field == null || field.value.length == 0) return true;
  if (/^\d{1,2}:\d{2}(:\d{2})?$/.test(field.value)) return true;
  alert("No " + which + " time of the form hh:mm:ss was entered.");
  return false;
}

// An empty hour is allowed; an hour given must be 0-23.
function hourIsComplete(field, which) {
  if (field == null || field.value.length == 0) return true;
  if (/^\d{1,2}$/.test(field.value) && field.value < 24) return true;
  alert("The " + which + " hour must be a number from 0 to 23.");
  return false;
}

// Session log filters: StartDate, StartTime, EndDate, EndTime.
function completeDateConfirm() {
  var f = document.graph;
  return dateIsComplete(f.StartDate, "starting") && timeIsComplete(f.StartTime, "starting")
    && dateIsComplete(f.EndDate, "ending") && timeIsComplete(f.EndTime, "ending");
}

// Traceroute history: StartDate, StartHour, EndDate, EndHour, each only when entered.
function dateConfirmIfExist() {
  var f = document.graph;
  return dateIsComplete(f.StartDate, "starting") && hourIsComplete(f.StartHour, "starting")
    && dateIsComplete(f.EndDate, "ending") && hourIsComplete(f.EndHour, "ending");
}
