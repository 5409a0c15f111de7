<?xml version="1.0" encoding="ISO-8859-1"?>
<!-- The console's help set, opened by the menu bar's Help button (com.melbedex.util.HelpButton) -->
<helpset version="2.0">
  <title>melbedex console help</title>
  <maps>
    <homeID>StackViewFields</homeID>
    <mapref location="melbedex14.jhm"/>
  </maps>
  <view>
    <name>TOC</name>
    <label>Contents</label>
    <type>javax.help.TOCView</type>
    <data>melbedex14TOC.xml</data>
  </view>
</helpset>
