/*
 * Plain holder for a DatagramPacket plus resend bookkeeping: the send date, a type label, attempts
 * so far and the total allowed. The first constructor resolves the host, wraps the whole byte
 * array and labels the type "ELEC".
 */
package com.welmelor.app.smarthome.udp;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;

public class UDPPacket {
       public DatagramPacket packet = null;
       public Date sendDate = null;
       public String packetType = "";
       /**
        * Starts at 0 in both constructors, and nothing here increments it.
        */
       public int sendTimes = 0;
       public int totalTimes = 0;

       public UDPPacket(String ipAddress , int port , int totalTimes , byte[] data) throws UnknownHostException {
           this.packet = new DatagramPacket(data, data.length, InetAddress.getByName(ipAddress), port);
           this.sendDate = new Date();
           this.packetType = "ELEC";
           this.totalTimes = totalTimes;
       }
       public UDPPacket(DatagramPacket packet , Date sendDate , String packetType , int totalTimes){
           this.packet = packet;
           this.sendDate = sendDate;
           this.packetType = packetType;
           this.totalTimes = totalTimes;
       }
   }
