/*
 * Holds a table of named SNMP MIB dictionaries and preloads one of them from an embedded key=value
 * text. The constructor encodes mibText as ASCII bytes and passes the resulting stream to loadMIB
 * under the name "mib2". loadMIB builds a SimpleMIBDictionary from that stream and stores it in
 * the shared mibs table. findMIBs, listAvailableMIBs, getMIBDictionary and unloadMIB all read or
 * change that same table. findMIBs asks each stored dictionary to translate a name, in whichever
 * direction the name's form suggests, and returns the dictionaries that succeed.
 */
package com.qualelio.services.protocol.snmp.mib;

import com.qualelio.util.log.SysInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *
 * An implementation of SnmpMIBService - contains a simple, static MIB
 */

public class SimpleMIBService 
    implements SnmpMIBService {

    /**
     * Maps a MIB name, as given to loadMIB, to its SnmpMIBDictionary; loading a second MIB under
     * an existing name replaces the first. Hashtable synchronizes each single call and throws
     * NullPointerException for a null key, so null names fail in get, put and remove.
     */
    private Hashtable mibs = new Hashtable();
    /**
     * Embedded MIB source, one key=value pair per line, read by SimpleMIBDictionary through the
     * constructor. Object entries map a symbolic name to a dotted OID, such as
     * sysName=1.3.6.1.2.1.1.5, with a companion name.type line such as sysName.type=DisplayString.
     * Enumerated values appear in both directions, for example ifAdminStatus.up=1 and
     * ifAdminStatus.1=up, so a lookup can go from label to number or back. The text ends in a
     * newline, so the last pair is terminated like the others.
     */
    private String mibText =
	"ifType.other=1\n"+
	"ifType.1=other\n"+
	"ifType.regular1822=2\n"+
	"ifType.2=regular1822\n"+
	"ifType.hdh1822=3\n"+
	"ifType.3=hdh1822\n"+
	"ifType.ddn-x25=4\n"+
	"ifType.4=ddn-x25\n"+
	"ifType.rfc877-x25=5\n"+
	"ifType.5=rfc877-x25\n"+
	"ifType.ethernet-csmacd=6\n"+
	"ifType.6=ethernet-csmacd\n"+
	"ifType.iso88023-csmacd=7\n"+
	"ifType.7=iso88023-csmacd\n"+
	"ifType.iso88024-tokenBus=8\n"+
	"ifType.8=iso88024-tokenBus\n"+
	"ifType.iso88025-tokenRing=9\n"+
	"ifType.9=iso88025-tokenRing\n"+
	"ifType.iso88026-man=10\n"+
	"ifType.10=iso88026-man\n"+
	"ifType.starLan=11\n"+
	"ifType.11=starLan\n"+
	"ifType.proteon-10Mbit=12\n"+
	"ifType.12=proteon-10Mbit\n"+
	"ifType.proteon-80Mbit=13\n"+
	"ifType.13=proteon-80Mbit\n"+
	"ifType.hyperchannel=14\n"+
	"ifType.14=hyperchannel\n"+
	"ifType.fddi=15\n"+
	"ifType.15=fddi\n"+
	"ifType.lapb=16\n"+
	"ifType.16=lapb\n"+
	"ifType.sdlc=17\n"+
	"ifType.17=sdlc\n"+
	"ifType.ds1=18\n"+
	"ifType.18=ds1\n"+
	"ifType.e1=19\n"+
	"ifType.19=e1\n"+
	"ifType.basicISDN=20\n"+
	"ifType.20=basicISDN\n"+
	"ifType.primaryISDN=21\n"+
	"ifType.21=primaryISDN\n"+
	"ifType.propPointToPointSerial=22\n"+
	"ifType.22=propPointToPointSerial\n"+
	"ifType.ppp=23\n"+
	"ifType.23=ppp\n"+
	"ifType.softwareLoopback=24\n"+
	"ifType.24=softwareLoopback\n"+
	"ifType.eon=25\n"+
	"ifType.25=eon\n"+
	"ifType.ethernet-3Mbit=26\n"+
	"ifType.26=ethernet-3Mbit\n"+
	"ifType.nsip=27\n"+
	"ifType.27=nsip\n"+
	"ifType.slip=28\n"+
	"ifType.28=slip\n"+
	"ifType.ultra=29\n"+
	"ifType.29=ultra\n"+
	"ifType.ds3=30\n"+
	"ifType.30=ds3\n"+
	"ifType.sip=31\n"+
	"ifType.31=sip\n"+
	"ifType.frame-relay=32\n"+
	"ifType.32=frame-relay\n"+
	"ifAdminStatus.up=1\n"+
	"ifAdminStatus.1=up\n"+
	"ifAdminStatus.down=2\n"+
	"ifAdminStatus.2=down\n"+
	"ifAdminStatus.testing=3\n"+
	"ifAdminStatus.3=testing\n"+
	"ifOperStatus.up=1\n"+
	"ifOperStatus.1=up\n"+
	"ifOperStatus.down=2\n"+
	"ifOperStatus.2=down\n"+
	"ifOperStatus.testing=3\n"+
	"ifOperStatus.3=testing\n"+
	"ipForwarding.forwarding=1\n"+
	"ipForwarding.1=forwarding\n"+
	"ipForwarding.not-forwarding=2\n"+
	"ipForwarding.2=not-forwarding\n"+
	"ipRouteType.other=1\n"+
	"ipRouteType.1=other\n"+
	"ipRouteType.invalid=2\n"+
	"ipRouteType.2=invalid\n"+
	"ipRouteType.direct=3\n"+
	"ipRouteType.3=direct\n"+
	"ipRouteType.indirect=4\n"+
	"ipRouteType.4=indirect\n"+
	"ipRouteProto.other=1\n"+
	"ipRouteProto.1=other\n"+
	"ipRouteProto.local=2\n"+
	"ipRouteProto.2=local\n"+
	"ipRouteProto.netmgmt=3\n"+
	"ipRouteProto.3=netmgmt\n"+
	"ipRouteProto.icmp=4\n"+
	"ipRouteProto.4=icmp\n"+
	"ipRouteProto.egp=5\n"+
	"ipRouteProto.5=egp\n"+
	"ipRouteProto.ggp=6\n"+
	"ipRouteProto.6=ggp\n"+
	"ipRouteProto.hello=7\n"+
	"ipRouteProto.7=hello\n"+
	"ipRouteProto.rip=8\n"+
	"ipRouteProto.8=rip\n"+
	"ipRouteProto.is-is=9\n"+
	"ipRouteProto.9=is-is\n"+
	"ipRouteProto.es-is=10\n"+
	"ipRouteProto.10=es-is\n"+
	"ipRouteProto.ciscoIgrp=11\n"+
	"ipRouteProto.11=ciscoIgrp\n"+
	"ipRouteProto.bbnSpfIgp=12\n"+
	"ipRouteProto.12=bbnSpfIgp\n"+
	"ipRouteProto.ospf=13\n"+
	"ipRouteProto.13=ospf\n"+
	"ipRouteProto.bgp=14\n"+
	"ipRouteProto.14=bgp\n"+
	"ipNetToMediaType.other=1\n"+
	"ipNetToMediaType.1=other\n"+
	"ipNetToMediaType.invalid=2\n"+
	"ipNetToMediaType.2=invalid\n"+
	"ipNetToMediaType.dynamic=3\n"+
	"ipNetToMediaType.3=dynamic\n"+
	"ipNetToMediaType.static=4\n"+
	"ipNetToMediaType.4=static\n"+
	"tcpRtoAlgorithm.other=1\n"+
	"tcpRtoAlgorithm.1=other\n"+
	"tcpRtoAlgorithm.constant=2\n"+
	"tcpRtoAlgorithm.2=constant\n"+
	"tcpRtoAlgorithm.rsre=3\n"+
	"tcpRtoAlgorithm.3=rsre\n"+
	"tcpRtoAlgorithm.vanj=4\n"+
	"tcpRtoAlgorithm.4=vanj\n"+
	"tcpConnState.closed=1\n"+
	"tcpConnState.1=closed\n"+
	"tcpConnState.listen=2\n"+
	"tcpConnState.2=listen\n"+
	"tcpConnState.synSent=3\n"+
	"tcpConnState.3=synSent\n"+
	"tcpConnState.synReceived=4\n"+
	"tcpConnState.4=synReceived\n"+
	"tcpConnState.established=5\n"+
	"tcpConnState.5=established\n"+
	"tcpConnState.finWait1=6\n"+
	"tcpConnState.6=finWait1\n"+
	"tcpConnState.finWait2=7\n"+
	"tcpConnState.7=finWait2\n"+
	"tcpConnState.closeWait=8\n"+
	"tcpConnState.8=closeWait\n"+
	"tcpConnState.lastAck=9\n"+
	"tcpConnState.9=lastAck\n"+
	"tcpConnState.closing=10\n"+
	"tcpConnState.10=closing\n"+
	"tcpConnState.timeWait=11\n"+
	"tcpConnState.11=timeWait\n"+
	"tcpConnState.deleteTCB=12\n"+
	"tcpConnState.12=deleteTCB\n"+
	"egpNeighState.idle=1\n"+
	"egpNeighState.1=idle\n"+
	"egpNeighState.acquisition=2\n"+
	"egpNeighState.2=acquisition\n"+
	"egpNeighState.down=3\n"+
	"egpNeighState.3=down\n"+
	"egpNeighState.up=4\n"+
	"egpNeighState.4=up\n"+
	"egpNeighState.cease=5\n"+
	"egpNeighState.5=cease\n"+
	"egpNeighMode.active=1\n"+
	"egpNeighMode.1=active\n"+
	"egpNeighMode.passive=2\n"+
	"egpNeighMode.2=passive\n"+
	"egpNeighEventTrigger.start=1\n"+
	"egpNeighEventTrigger.1=start\n"+
	"egpNeighEventTrigger.stop=2\n"+
	"egpNeighEventTrigger.2=stop\n"+
	"snmpEnableAuthenTraps.enabled=1\n"+
	"snmpEnableAuthenTraps.1=enabled\n"+
	"snmpEnableAuthenTraps.disabled=2\n"+
	"snmpEnableAuthenTraps.2=disabled\n"+
	"ccitt=0\n"+
	"null=0.0\n"+
	"null.type=regPt\n"+
	"iso=1\n"+
	"org=1.3\n"+
	"org.type=regPt\n"+
	"dod=1.3.6\n"+
	"dod.type=regPt\n"+
	"internet=1.3.6.1\n"+
	"internet.type=regPt\n"+
	"directory=1.3.6.1.1\n"+
	"directory.type=regPt\n"+
	"mgmt=1.3.6.1.2\n"+
	"mgmt.type=regPt\n"+
	"mib-2=1.3.6.1.2.1\n"+
	"mib-2.type=regPt\n"+
	"system=1.3.6.1.2.1.1\n"+
	"system.type=regPt\n"+
	"sysDescr=1.3.6.1.2.1.1.1\n"+
	"sysDescr.type=DisplayString\n"+
	"sysObjectID=1.3.6.1.2.1.1.2\n"+
	"sysObjectID.type=ObjectID\n"+
	"sysUpTime=1.3.6.1.2.1.1.3\n"+
	"sysUpTime.type=TimeTicks\n"+
	"sysContact=1.3.6.1.2.1.1.4\n"+
	"sysContact.type=DisplayString\n"+
	"sysName=1.3.6.1.2.1.1.5\n"+
	"sysName.type=DisplayString\n"+
	"sysLocation=1.3.6.1.2.1.1.6\n"+
	"sysLocation.type=DisplayString\n"+
	"sysServices=1.3.6.1.2.1.1.7\n"+
	"sysServices.type=INTEGER\n"+
	"interfaces=1.3.6.1.2.1.2\n"+
	"interfaces.type=regPt\n"+
	"ifNumber=1.3.6.1.2.1.2.1\n"+
	"ifNumber.type=INTEGER\n"+
	"ifTable=1.3.6.1.2.1.2.2\n"+
	"ifTable.type=Table\n"+
	"ifEntry=1.3.6.1.2.1.2.2.1\n"+
	"ifEntry.type=seq\n"+
	"ifIndex=1.3.6.1.2.1.2.2.1.1\n"+
	"ifIndex.type=INTEGER\n"+
	"ifDescr=1.3.6.1.2.1.2.2.1.2\n"+
	"ifDescr.type=DisplayString\n"+
	"ifType=1.3.6.1.2.1.2.2.1.3\n"+
	"ifType.type=Enum\n"+
	"ifMtu=1.3.6.1.2.1.2.2.1.4\n"+
	"ifMtu.type=INTEGER\n"+
	"ifSpeed=1.3.6.1.2.1.2.2.1.5\n"+
	"ifSpeed.type=Gauge\n"+
	"ifPhysAddress=1.3.6.1.2.1.2.2.1.6\n"+
	"ifPhysAddress.type=PhysAddress\n"+
	"ifAdminStatus=1.3.6.1.2.1.2.2.1.7\n"+
	"ifAdminStatus.type=Enum\n"+
	"ifOperStatus=1.3.6.1.2.1.2.2.1.8\n"+
	"ifOperStatus.type=Enum\n"+
	"ifLastChange=1.3.6.1.2.1.2.2.1.9\n"+
	"ifLastChange.type=TimeTicks\n"+
	"ifInOctets=1.3.6.1.2.1.2.2.1.10\n"+
	"ifInOctets.type=Counter\n"+
	"ifInUcastPkts=1.3.6.1.2.1.2.2.1.11\n"+
	"ifInUcastPkts.type=Counter\n"+
	"ifInNUcastPkts=1.3.6.1.2.1.2.2.1.12\n"+
	"ifInNUcastPkts.type=Counter\n"+
	"ifInDiscards=1.3.6.1.2.1.2.2.1.13\n"+
	"ifInDiscards.type=Counter\n"+
	"ifInErrors=1.3.6.1.2.1.2.2.1.14\n"+
	"ifInErrors.type=Counter\n"+
	"ifInUnknownProtos=1.3.6.1.2.1.2.2.1.15\n"+
	"ifInUnknownProtos.type=Counter\n"+
	"ifOutOctets=1.3.6.1.2.1.2.2.1.16\n"+
	"ifOutOctets.type=Counter\n"+
	"ifOutUcastPkts=1.3.6.1.2.1.2.2.1.17\n"+
	"ifOutUcastPkts.type=Counter\n"+
	"ifOutNUcastPkts=1.3.6.1.2.1.2.2.1.18\n"+
	"ifOutNUcastPkts.type=Counter\n"+
	"ifOutDiscards=1.3.6.1.2.1.2.2.1.19\n"+
	"ifOutDiscards.type=Counter\n"+
	"ifOutErrors=1.3.6.1.2.1.2.2.1.20\n"+
	"ifOutErrors.type=Counter\n"+
	"ifOutQLen=1.3.6.1.2.1.2.2.1.21\n"+
	"ifOutQLen.type=Gauge\n"+
	"ifSpecific=1.3.6.1.2.1.2.2.1.22\n"+
	"ifSpecific.type=ObjectID\n"+
	"at=1.3.6.1.2.1.3\n"+
	"at.type=regPt\n"+
	"atTable=1.3.6.1.2.1.3.1\n"+
	"atTable.type=Table\n"+
	"atEntry=1.3.6.1.2.1.3.1.1\n"+
	"atEntry.type=seq\n"+
	"atIfIndex=1.3.6.1.2.1.3.1.1.1\n"+
	"atIfIndex.type=INTEGER\n"+
	"atPhysAddress=1.3.6.1.2.1.3.1.1.2\n"+
	"atPhysAddress.type=PhysAddress\n"+
	"atNetAddress=1.3.6.1.2.1.3.1.1.3\n"+
	"atNetAddress.type=NetworkAddress\n"+
	"ip=1.3.6.1.2.1.4\n"+
	"ip.type=regPt\n"+
	"ipForwarding=1.3.6.1.2.1.4.1\n"+
	"ipForwarding.type=Enum\n"+
	"ipDefaultTTL=1.3.6.1.2.1.4.2\n"+
	"ipDefaultTTL.type=INTEGER\n"+
	"ipInReceives=1.3.6.1.2.1.4.3\n"+
	"ipInReceives.type=Counter\n"+
	"ipInHdrErrors=1.3.6.1.2.1.4.4\n"+
	"ipInHdrErrors.type=Counter\n"+
	"ipInAddrErrors=1.3.6.1.2.1.4.5\n"+
	"ipInAddrErrors.type=Counter\n"+
	"ipForwDatagrams=1.3.6.1.2.1.4.6\n"+
	"ipForwDatagrams.type=Counter\n"+
	"ipInUnknownProtos=1.3.6.1.2.1.4.7\n"+
	"ipInUnknownProtos.type=Counter\n"+
	"ipInDiscards=1.3.6.1.2.1.4.8\n"+
	"ipInDiscards.type=Counter\n"+
	"ipInDelivers=1.3.6.1.2.1.4.9\n"+
	"ipInDelivers.type=Counter\n"+
	"ipOutRequests=1.3.6.1.2.1.4.10\n"+
	"ipOutRequests.type=Counter\n"+
	"ipOutDiscards=1.3.6.1.2.1.4.11\n"+
	"ipOutDiscards.type=Counter\n"+
	"ipOutNoRoutes=1.3.6.1.2.1.4.12\n"+
	"ipOutNoRoutes.type=Counter\n"+
	"ipReasmTimeout=1.3.6.1.2.1.4.13\n"+
	"ipReasmTimeout.type=INTEGER\n"+
	"ipReasmReqds=1.3.6.1.2.1.4.14\n"+
	"ipReasmReqds.type=Counter\n"+
	"ipReasmOKs=1.3.6.1.2.1.4.15\n"+
	"ipReasmOKs.type=Counter\n"+
	"ipReasmFails=1.3.6.1.2.1.4.16\n"+
	"ipReasmFails.type=Counter\n"+
	"ipFragOKs=1.3.6.1.2.1.4.17\n"+
	"ipFragOKs.type=Counter\n"+
	"ipFragFails=1.3.6.1.2.1.4.18\n"+
	"ipFragFails.type=Counter\n"+
	"ipFragCreates=1.3.6.1.2.1.4.19\n"+
	"ipFragCreates.type=Counter\n"+
	"ipAddrTable=1.3.6.1.2.1.4.20\n"+
	"ipAddrTable.type=Table\n"+
	"ipAddrEntry=1.3.6.1.2.1.4.20.1\n"+
	"ipAddrEntry.type=seq\n"+
	"ipAdEntAddr=1.3.6.1.2.1.4.20.1.1\n"+
	"ipAdEntAddr.type=IpAddress\n"+
	"ipAdEntIfIndex=1.3.6.1.2.1.4.20.1.2\n"+
	"ipAdEntIfIndex.type=INTEGER\n"+
	"ipAdEntNetMask=1.3.6.1.2.1.4.20.1.3\n"+
	"ipAdEntNetMask.type=IpAddress\n"+
	"ipAdEntBcastAddr=1.3.6.1.2.1.4.20.1.4\n"+
	"ipAdEntBcastAddr.type=INTEGER\n"+
	"ipAdEntReasmMaxSize=1.3.6.1.2.1.4.20.1.5\n"+
	"ipAdEntReasmMaxSize.type=INTEGER\n"+
	"ipRouteTable=1.3.6.1.2.1.4.21\n"+
	"ipRouteTable.type=Table\n"+
	"ipRouteEntry=1.3.6.1.2.1.4.21.1\n"+
	"ipRouteEntry.type=seq\n"+
	"ipRouteDest=1.3.6.1.2.1.4.21.1.1\n"+
	"ipRouteDest.type=IpAddress\n"+
	"ipRouteIfIndex=1.3.6.1.2.1.4.21.1.2\n"+
	"ipRouteIfIndex.type=INTEGER\n"+
	"ipRouteMetric1=1.3.6.1.2.1.4.21.1.3\n"+
	"ipRouteMetric1.type=INTEGER\n"+
	"ipRouteMetric2=1.3.6.1.2.1.4.21.1.4\n"+
	"ipRouteMetric2.type=INTEGER\n"+
	"ipRouteMetric3=1.3.6.1.2.1.4.21.1.5\n"+
	"ipRouteMetric3.type=INTEGER\n"+
	"ipRouteMetric4=1.3.6.1.2.1.4.21.1.6\n"+
	"ipRouteMetric4.type=INTEGER\n"+
	"ipRouteNextHop=1.3.6.1.2.1.4.21.1.7\n"+
	"ipRouteNextHop.type=IpAddress\n"+
	"ipRouteType=1.3.6.1.2.1.4.21.1.8\n"+
	"ipRouteType.type=Enum\n"+
	"ipRouteProto=1.3.6.1.2.1.4.21.1.9\n"+
	"ipRouteProto.type=Enum\n"+
	"ipRouteAge=1.3.6.1.2.1.4.21.1.10\n"+
	"ipRouteAge.type=INTEGER\n"+
	"ipRouteMask=1.3.6.1.2.1.4.21.1.11\n"+
	"ipRouteMask.type=IpAddress\n"+
	"ipRouteMetric5=1.3.6.1.2.1.4.21.1.12\n"+
	"ipRouteMetric5.type=INTEGER\n"+
	"ipRouteInfo=1.3.6.1.2.1.4.21.1.13\n"+
	"ipRouteInfo.type=ObjectID\n"+
	"ipNetToMediaTable=1.3.6.1.2.1.4.22\n"+
	"ipNetToMediaTable.type=Table\n"+
	"ipNetToMediaEntry=1.3.6.1.2.1.4.22.1\n"+
	"ipNetToMediaEntry.type=seq\n"+
	"ipNetToMediaIfIndex=1.3.6.1.2.1.4.22.1.1\n"+
	"ipNetToMediaIfIndex.type=INTEGER\n"+
	"ipNetToMediaPhysAddress=1.3.6.1.2.1.4.22.1.2\n"+
	"ipNetToMediaPhysAddress.type=PhysAddress\n"+
	"ipNetToMediaNetAddress=1.3.6.1.2.1.4.22.1.3\n"+
	"ipNetToMediaNetAddress.type=IpAddress\n"+
	"ipNetToMediaType=1.3.6.1.2.1.4.22.1.4\n"+
	"ipNetToMediaType.type=Enum\n"+
	"ipRoutingDiscards=1.3.6.1.2.1.4.23\n"+
	"ipRoutingDiscards.type=Counter\n"+
	"icmp=1.3.6.1.2.1.5\n"+
	"icmp.type=regPt\n"+
	"icmpInMsgs=1.3.6.1.2.1.5.1\n"+
	"icmpInMsgs.type=Counter\n"+
	"icmpInErrors=1.3.6.1.2.1.5.2\n"+
	"icmpInErrors.type=Counter\n"+
	"icmpInDestUnreachs=1.3.6.1.2.1.5.3\n"+
	"icmpInDestUnreachs.type=Counter\n"+
	"icmpInTimeExcds=1.3.6.1.2.1.5.4\n"+
	"icmpInTimeExcds.type=Counter\n"+
	"icmpInParmProbs=1.3.6.1.2.1.5.5\n"+
	"icmpInParmProbs.type=Counter\n"+
	"icmpInSrcQuenchs=1.3.6.1.2.1.5.6\n"+
	"icmpInSrcQuenchs.type=Counter\n"+
	"icmpInRedirects=1.3.6.1.2.1.5.7\n"+
	"icmpInRedirects.type=Counter\n"+
	"icmpInEchos=1.3.6.1.2.1.5.8\n"+
	"icmpInEchos.type=Counter\n"+
	"icmpInEchoReps=1.3.6.1.2.1.5.9\n"+
	"icmpInEchoReps.type=Counter\n"+
	"icmpInTimestamps=1.3.6.1.2.1.5.10\n"+
	"icmpInTimestamps.type=Counter\n"+
	"icmpInTimestampReps=1.3.6.1.2.1.5.11\n"+
	"icmpInTimestampReps.type=Counter\n"+
	"icmpInAddrMasks=1.3.6.1.2.1.5.12\n"+
	"icmpInAddrMasks.type=Counter\n"+
	"icmpInAddrMaskReps=1.3.6.1.2.1.5.13\n"+
	"icmpInAddrMaskReps.type=Counter\n"+
	"icmpOutMsgs=1.3.6.1.2.1.5.14\n"+
	"icmpOutMsgs.type=Counter\n"+
	"icmpOutErrors=1.3.6.1.2.1.5.15\n"+
	"icmpOutErrors.type=Counter\n"+
	"icmpOutDestUnreachs=1.3.6.1.2.1.5.16\n"+
	"icmpOutDestUnreachs.type=Counter\n"+
	"icmpOutTimeExcds=1.3.6.1.2.1.5.17\n"+
	"icmpOutTimeExcds.type=Counter\n"+
	"icmpOutParmProbs=1.3.6.1.2.1.5.18\n"+
	"icmpOutParmProbs.type=Counter\n"+
	"icmpOutSrcQuenchs=1.3.6.1.2.1.5.19\n"+
	"icmpOutSrcQuenchs.type=Counter\n"+
	"icmpOutRedirects=1.3.6.1.2.1.5.20\n"+
	"icmpOutRedirects.type=Counter\n"+
	"icmpOutEchos=1.3.6.1.2.1.5.21\n"+
	"icmpOutEchos.type=Counter\n"+
	"icmpOutEchoReps=1.3.6.1.2.1.5.22\n"+
	"icmpOutEchoReps.type=Counter\n"+
	"icmpOutTimestamps=1.3.6.1.2.1.5.23\n"+
	"icmpOutTimestamps.type=Counter\n"+
	"icmpOutTimestampReps=1.3.6.1.2.1.5.24\n"+
	"icmpOutTimestampReps.type=Counter\n"+
	"icmpOutAddrMasks=1.3.6.1.2.1.5.25\n"+
	"icmpOutAddrMasks.type=Counter\n"+
	"icmpOutAddrMaskReps=1.3.6.1.2.1.5.26\n"+
	"icmpOutAddrMaskReps.type=Counter\n"+
	"tcp=1.3.6.1.2.1.6\n"+
	"tcp.type=regPt\n"+
	"tcpRtoAlgorithm=1.3.6.1.2.1.6.1\n"+
	"tcpRtoAlgorithm.type=Enum\n"+
	"tcpRtoMin=1.3.6.1.2.1.6.2\n"+
	"tcpRtoMin.type=INTEGER\n"+
	"tcpRtoMax=1.3.6.1.2.1.6.3\n"+
	"tcpRtoMax.type=INTEGER\n"+
	"tcpMaxConn=1.3.6.1.2.1.6.4\n"+
	"tcpMaxConn.type=INTEGER\n"+
	"tcpActiveOpens=1.3.6.1.2.1.6.5\n"+
	"tcpActiveOpens.type=Counter\n"+
	"tcpPassiveOpens=1.3.6.1.2.1.6.6\n"+
	"tcpPassiveOpens.type=Counter\n"+
	"tcpAttemptFails=1.3.6.1.2.1.6.7\n"+
	"tcpAttemptFails.type=Counter\n"+
	"tcpEstabResets=1.3.6.1.2.1.6.8\n"+
	"tcpEstabResets.type=Counter\n"+
	"tcpCurrEstab=1.3.6.1.2.1.6.9\n"+
	"tcpCurrEstab.type=Gauge\n"+
	"tcpInSegs=1.3.6.1.2.1.6.10\n"+
	"tcpInSegs.type=Counter\n"+
	"tcpOutSegs=1.3.6.1.2.1.6.11\n"+
	"tcpOutSegs.type=Counter\n"+
	"tcpRetransSegs=1.3.6.1.2.1.6.12\n"+
	"tcpRetransSegs.type=Counter\n"+
	"tcpConnTable=1.3.6.1.2.1.6.13\n"+
	"tcpConnTable.type=Table\n"+
	"tcpConnEntry=1.3.6.1.2.1.6.13.1\n"+
	"tcpConnEntry.type=seq\n"+
	"tcpConnState=1.3.6.1.2.1.6.13.1.1\n"+
	"tcpConnState.type=Enum\n"+
	"tcpConnLocalAddress=1.3.6.1.2.1.6.13.1.2\n"+
	"tcpConnLocalAddress.type=IpAddress\n"+
	"tcpConnLocalPort=1.3.6.1.2.1.6.13.1.3\n"+
	"tcpConnLocalPort.type=INTEGER\n"+
	"tcpConnRemAddress=1.3.6.1.2.1.6.13.1.4\n"+
	"tcpConnRemAddress.type=IpAddress\n"+
	"tcpConnRemPort=1.3.6.1.2.1.6.13.1.5\n"+
	"tcpConnRemPort.type=INTEGER\n"+
	"tcpInErrs=1.3.6.1.2.1.6.14\n"+
	"tcpInErrs.type=Counter\n"+
	"tcpOutRsts=1.3.6.1.2.1.6.15\n"+
	"tcpOutRsts.type=Counter\n"+
	"udp=1.3.6.1.2.1.7\n"+
	"udp.type=regPt\n"+
	"udpInDatagrams=1.3.6.1.2.1.7.1\n"+
	"udpInDatagrams.type=Counter\n"+
	"udpNoPorts=1.3.6.1.2.1.7.2\n"+
	"udpNoPorts.type=Counter\n"+
	"udpInErrors=1.3.6.1.2.1.7.3\n"+
	"udpInErrors.type=Counter\n"+
	"udpOutDatagrams=1.3.6.1.2.1.7.4\n"+
	"udpOutDatagrams.type=Counter\n"+
	"udpTable=1.3.6.1.2.1.7.5\n"+
	"udpTable.type=Table\n"+
	"udpEntry=1.3.6.1.2.1.7.5.1\n"+
	"udpEntry.type=seq\n"+
	"udpLocalAddress=1.3.6.1.2.1.7.5.1.1\n"+
	"udpLocalAddress.type=IpAddress\n"+
	"udpLocalPort=1.3.6.1.2.1.7.5.1.2\n"+
	"udpLocalPort.type=INTEGER\n"+
	"egp=1.3.6.1.2.1.8\n"+
	"egp.type=regPt\n"+
	"egpInMsgs=1.3.6.1.2.1.8.1\n"+
	"egpInMsgs.type=Counter\n"+
	"egpInErrors=1.3.6.1.2.1.8.2\n"+
	"egpInErrors.type=Counter\n"+
	"egpOutMsgs=1.3.6.1.2.1.8.3\n"+
	"egpOutMsgs.type=Counter\n"+
	"egpOutErrors=1.3.6.1.2.1.8.4\n"+
	"egpOutErrors.type=Counter\n"+
	"egpNeighTable=1.3.6.1.2.1.8.5\n"+
	"egpNeighTable.type=Table\n"+
	"egpNeighEntry=1.3.6.1.2.1.8.5.1\n"+
	"egpNeighEntry.type=seq\n"+
	"egpNeighState=1.3.6.1.2.1.8.5.1.1\n"+
	"egpNeighState.type=Enum\n"+
	"egpNeighAddr=1.3.6.1.2.1.8.5.1.2\n"+
	"egpNeighAddr.type=IpAddress\n"+
	"egpNeighAs=1.3.6.1.2.1.8.5.1.3\n"+
	"egpNeighAs.type=INTEGER\n"+
	"egpNeighInMsgs=1.3.6.1.2.1.8.5.1.4\n"+
	"egpNeighInMsgs.type=Counter\n"+
	"egpNeighInErrs=1.3.6.1.2.1.8.5.1.5\n"+
	"egpNeighInErrs.type=Counter\n"+
	"egpNeighOutMsgs=1.3.6.1.2.1.8.5.1.6\n"+
	"egpNeighOutMsgs.type=Counter\n"+
	"egpNeighOutErrs=1.3.6.1.2.1.8.5.1.7\n"+
	"egpNeighOutErrs.type=Counter\n"+
	"egpNeighInErrMsgs=1.3.6.1.2.1.8.5.1.8\n"+
	"egpNeighInErrMsgs.type=Counter\n"+
	"egpNeighOutErrMsgs=1.3.6.1.2.1.8.5.1.9\n"+
	"egpNeighOutErrMsgs.type=Counter\n"+
	"egpNeighStateUps=1.3.6.1.2.1.8.5.1.10\n"+
	"egpNeighStateUps.type=Counter\n"+
	"egpNeighStateDowns=1.3.6.1.2.1.8.5.1.11\n"+
	"egpNeighStateDowns.type=Counter\n"+
	"egpNeighIntervalHello=1.3.6.1.2.1.8.5.1.12\n"+
	"egpNeighIntervalHello.type=INTEGER\n"+
	"egpNeighIntervalPoll=1.3.6.1.2.1.8.5.1.13\n"+
	"egpNeighIntervalPoll.type=INTEGER\n"+
	"egpNeighMode=1.3.6.1.2.1.8.5.1.14\n"+
	"egpNeighMode.type=Enum\n"+
	"egpNeighEventTrigger=1.3.6.1.2.1.8.5.1.15\n"+
	"egpNeighEventTrigger.type=Enum\n"+
	"egpAs=1.3.6.1.2.1.8.6\n"+
	"egpAs.type=INTEGER\n"+
	"transmission=1.3.6.1.2.1.10\n"+
	"transmission.type=regPt\n"+
	"snmp=1.3.6.1.2.1.11\n"+
	"snmp.type=regPt\n"+
	"snmpInPkts=1.3.6.1.2.1.11.1\n"+
	"snmpInPkts.type=Counter\n"+
	"snmpOutPkts=1.3.6.1.2.1.11.2\n"+
	"snmpOutPkts.type=Counter\n"+
	"snmpInBadVersions=1.3.6.1.2.1.11.3\n"+
	"snmpInBadVersions.type=Counter\n"+
	"snmpInBadCommunityNames=1.3.6.1.2.1.11.4\n"+
	"snmpInBadCommunityNames.type=Counter\n"+
	"snmpInBadCommunityUses=1.3.6.1.2.1.11.5\n"+
	"snmpInBadCommunityUses.type=Counter\n"+
	"snmpInASNParseErrs=1.3.6.1.2.1.11.6\n"+
	"snmpInASNParseErrs.type=Counter\n"+
	"snmpInTooBigs=1.3.6.1.2.1.11.8\n"+
	"snmpInTooBigs.type=Counter\n"+
	"snmpInNoSuchNames=1.3.6.1.2.1.11.9\n"+
	"snmpInNoSuchNames.type=Counter\n"+
	"snmpInBadValues=1.3.6.1.2.1.11.10\n"+
	"snmpInBadValues.type=Counter\n"+
	"snmpInReadOnlys=1.3.6.1.2.1.11.11\n"+
	"snmpInReadOnlys.type=Counter\n"+
	"snmpInGenErrs=1.3.6.1.2.1.11.12\n"+
	"snmpInGenErrs.type=Counter\n"+
	"snmpInTotalReqVars=1.3.6.1.2.1.11.13\n"+
	"snmpInTotalReqVars.type=Counter\n"+
	"snmpInTotalSetVars=1.3.6.1.2.1.11.14\n"+
	"snmpInTotalSetVars.type=Counter\n"+
	"snmpInGetRequests=1.3.6.1.2.1.11.15\n"+
	"snmpInGetRequests.type=Counter\n"+
	"snmpInGetNexts=1.3.6.1.2.1.11.16\n"+
	"snmpInGetNexts.type=Counter\n"+
	"snmpInSetRequests=1.3.6.1.2.1.11.17\n"+
	"snmpInSetRequests.type=Counter\n"+
	"snmpInGetResponses=1.3.6.1.2.1.11.18\n"+
	"snmpInGetResponses.type=Counter\n"+
	"snmpInTraps=1.3.6.1.2.1.11.19\n"+
	"snmpInTraps.type=Counter\n"+
	"snmpOutTooBigs=1.3.6.1.2.1.11.20\n"+
	"snmpOutTooBigs.type=Counter\n"+
	"snmpOutNoSuchNames=1.3.6.1.2.1.11.21\n"+
	"snmpOutNoSuchNames.type=Counter\n"+
	"snmpOutBadValues=1.3.6.1.2.1.11.22\n"+
	"snmpOutBadValues.type=Counter\n"+
	"snmpOutGenErrs=1.3.6.1.2.1.11.24\n"+
	"snmpOutGenErrs.type=Counter\n"+
	"snmpOutGetRequests=1.3.6.1.2.1.11.25\n"+
	"snmpOutGetRequests.type=Counter\n"+
	"snmpOutGetNexts=1.3.6.1.2.1.11.26\n"+
	"snmpOutGetNexts.type=Counter\n"+
	"snmpOutSetRequests=1.3.6.1.2.1.11.27\n"+
	"snmpOutSetRequests.type=Counter\n"+
	"snmpOutGetResponses=1.3.6.1.2.1.11.28\n"+
	"snmpOutGetResponses.type=Counter\n"+
	"snmpOutTraps=1.3.6.1.2.1.11.29\n"+
	"snmpOutTraps.type=Counter\n"+
	"snmpEnableAuthenTraps=1.3.6.1.2.1.11.30\n"+
	"snmpEnableAuthenTraps.type=Enum\n"+
	"experimental=1.3.6.1.3\n"+
	"experimental.type=regPt\n"+
	"private=1.3.6.1.4\n"+
	"private.type=regPt\n"+
	"enterprises=1.3.6.1.4.1\n"+
	"enterprises.type=regPt\n";
    private SnmpMIBDictionary defaultDictionary = null;


    /**
     * find a particular MIB that translates a particular name
     * @param name - the name to look for (e.g. iso, 1.3.6.1.....)
     * @return an array of Mibs including the one(s) that translate name
     */
    public SnmpMIBDictionary[] findMIBs(String name) {
        // Stays null unless at least one dictionary resolves the name, so callers get null rather
        // than an empty array when nothing matches.
        SnmpMIBDictionary[] dict = null;
	// is name numeric or symbolic?
	Vector v = new Vector();
	// Chooses between OID-to-name and name-to-OID lookup for every dictionary in the loop below;
	// it is decided once because it depends only on the input.
	boolean is_numeric;
	String s = null;
	is_numeric = false;
	// Only the "1." prefix marks a name as numeric. "1.3.6.1.2.1.1.5" goes to resolveOID, while
	// "sysName", "0.0" and the bare "1" all go to resolveName. A null name throws
	// NullPointerException here.
	if(name.startsWith("1.")) {
	    is_numeric = true;
	}
	// Walks the stored dictionaries, not their names. Hashtable enumeration order is unspecified,
	// so the order of the returned array does not follow load order.
	Enumeration e = mibs.elements();
	while(e.hasMoreElements()) {
	    SnmpMIBDictionary d = 
		(SnmpMIBDictionary)e.nextElement();
	    if(is_numeric) {
		// The translated string is used only as a found or not-found test; its value is not
		// returned.
		s = d.resolveOID(name);
	    }
	    else {
		s = d.resolveName(name);
	    }
	    // A dictionary counts as a match only when its resolve call returns non-null. It is added
	    // at most once, because each dictionary is visited once.
	    if(s != null) {
		v.addElement(d);
	    }
	}
	if(v.size() > 0) {
	    // The array is sized to the exact match count, so copyInto fills every slot and leaves no
	    // trailing nulls.
	    dict = new SnmpMIBDictionary[v.size()];
	    v.copyInto(dict);
	}
	return dict;
    }

    /**
     * gets a list of the loaded MIBs in this MIB service
     * @return an array of Strings containing the names of the MIBs
     */
    public String[] listAvailableMIBs() {
        // Sized from the current entry count so each key fills one slot. An empty table yields a
        // zero-length array, never null.
        String[] s = new String[mibs.size()];
	// Keys come back in Hashtable enumeration order, which is unspecified and not the order in
	// which MIBs were loaded.
	Enumeration e = mibs.keys();
	int i = 0;
	while(e.hasMoreElements()) {
	    s[i++] = (String)e.nextElement();
	}
	return s;
    }

    /**
     * return the actual Mib dictionary, given the MIB name
     * @param name - the String name of the Mib to return
     * @return the named Mib
     */
    public SnmpMIBDictionary getMIBDictionary(String name) {
        // Returns null when no MIB is stored under name. Because the lookup is by exact key,
        // "mib2" returns the dictionary loaded by the constructor.
        return (SnmpMIBDictionary)mibs.get(name);
    }

    /**
     * unloads a MIB from the mib service given the name
     * @param name - the name of the MIB to unload (free memory)
     */
    public void unloadMIB(String name) 
       	throws IllegalArgumentException {
	// Removing a name that is not stored does nothing and raises no error. A null name throws
	// NullPointerException from the Hashtable.
	mibs.remove(name);
	// Asks the JVM to run garbage collection so the dropped dictionary can be reclaimed, which
	// matches the "free memory" intent of the method. The JVM may ignore the request, and any
	// other holder of the dictionary keeps it alive.
	System.gc();
    }

    /**
     * loads an MIB into the mib service
     * @param name - the name of this MIB
     * @param is - the InputStream representation of the MIB
     */
    public void loadMIB(String name, InputStream is)
	throws IllegalArgumentException {
	// The dictionary is fully built from the stream before the table is touched, so if
	// construction throws, any MIB already stored under the name is left in place.
	SimpleMIBDictionary mib = new SimpleMIBDictionary(name,is);
	// put replaces any existing entry with the same name, so reloading a name swaps in the new
	// dictionary.
	mibs.put(name, mib);
    }

    /**
     * class constructor
     * this is just a quick implementation for getting the MIB in text
     * straight into the class
     */
    public SimpleMIBService() {
	// Reads the instance field, which the field initializer has already set before this
	// constructor body runs.
	String s = mibText;
	ByteArrayInputStream bais = null;
	try {
	    // "ASCII" is an alias of the US-ASCII charset, which every Java platform must support, so
	    // the catch branch is the uncommon path.
	    bais = new ByteArrayInputStream(s.getBytes("ASCII"));
	}
	catch(UnsupportedEncodingException e) {
	    // Logs the encoding failure only when SysInfo's logger reports that level 4 logging is
	    // enabled, which keeps the message out of normal runs.
	    if(SysInfo.getLog().loggingLevel(4)) {
		SysInfo.getLog().debug("SimpleMIBService(): e = "+
				       e.getMessage());
	    }
	    // Falls back to the platform default charset. mibText holds only ASCII characters, so any
	    // ASCII-compatible default charset produces the same bytes.
	    bais = new ByteArrayInputStream(s.getBytes());
	}
	// Registers the embedded MIB under "mib2". That is the name listAvailableMIBs reports and the
	// key that getMIBDictionary and unloadMIB accept for it.
	loadMIB("mib2", bais);
    }
}
