package jallavan;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

/*
 * Classe principale per la connessione al cluster in Telnet e le relative procedure di spot 
 * */

public class SimpleRunner implements Runnable {
	
	private volatile boolean stopThread;
	public BufferedReader r;
	public PrintWriter w;
	public int freq=0;
	public boolean flRun=false;
	
	  public SimpleRunner()
	  {
	       stopThread = false;
	     
	     
	  }

	
	public void run(){
		Socket socket = null;
		
		// The outer loop reconnects each time the inner read loop ends while flRun stays false. A
		// failed connect prints the trace and is tried again after 5 seconds; while stopped the
		// loop waits for the next stopRunning.
		while(flRun == false){
		
		if(stopThread == false){
			
			try {
				socket = new Socket(System.getProperty("cluster.host", "203.0.113.10"), 8000);
				socket.setKeepAlive(true);
				r = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			    w = new PrintWriter(socket.getOutputStream(), true);
			
			} catch (UnknownHostException e1) {
				e1.printStackTrace();
				procedureGenerali.pausa(5000);
				continue;
			} catch (IOException e1) {
				e1.printStackTrace();
				procedureGenerali.pausa(5000);
				continue;
			}
		}else{
			procedureGenerali.pausa(500);
			continue;
		}
		
		while(!stopThread){
			String tmp="";
			String dato="";
			int c=0;
			
			/*************** FLUSSO DATI *********************/
			try {
				// The user's call is sent as the first line after connecting, before any cluster
				// output is read.
				w.print(procedureGenerali.userCall+"\r\n");
				w.flush();
				
			// Characters are collected one by one until a newline, so each line is passed on
			// whole, including its line terminator.
			while((c = r.read()) != -1 && stopThread == false ){
				tmp = String.valueOf((char)c);
				dato += tmp;
				if(tmp.equals("\n")){
					
					System.out.print("DATO: "+dato);
					// Only lines starting with "DX" and long enough for the columns are reshaped
					// into fixed columns; every other line goes to the list unchanged.
					String tp=dato.substring(0,Math.min(2,dato.length()));
					//verifica se lo spot deve essere salvato sul file, serve solo per DX
					if(tp.equals("DX") && dato.length()>=75){
						String d=null;
						// The columns are fixed: spotter 6-12, frequency 13-25, station 26-38,
						// comment 39-69, UTC 70-75. The rebuilt record is 10+15+15+30+5 = 75
						// characters wide.
						tp=dato.substring(6,12);
						tp=tp.trim();
						d=String.format("%-10s", tp);
						tp=dato.substring(13,25);
						tp=tp.trim();
						System.out.println(d);
						// The last two characters of the frequency are dropped, so "50110.0" gives
						// "50110". The length check below then needs at least five digits before
						// the band prefix is tested.
						String fq=tp.substring(0,tp.length()-2);
						// freq 0 keeps every DX spot. 50, 144 and 432 keep only spots whose
						// frequency starts with that band prefix, and others are silently dropped.
						switch(freq){
						
						case 50:
								if(fq.trim().length()>4 && fq.trim().substring(0,2).equals("50")){
									d+=String.format("%-15s", tp);
									tp=dato.substring(26,38);
									d+=String.format("%-15s", tp);
									tp=dato.substring(39,69);
									d+=String.format("%-30s", tp);
									tp=dato.substring(70,75);
									d+=String.format("%-5s", tp);
									dato=d;
									clientPacket.list.add(dato,0);
									procedureGenerali.salvaSpot(dato);
									
								}
							break;
							
						case 144:
							if(fq.trim().length()>4 && fq.trim().substring(0,3).equals("144")){
								d+=String.format("%-15s", tp);
								tp=dato.substring(26,38);
								d+=String.format("%-15s", tp);
								tp=dato.substring(39,69);
								d+=String.format("%-30s", tp);
								tp=dato.substring(70,75);
								d+=String.format("%-5s", tp);
								dato=d;
								clientPacket.list.add(dato,0);
								procedureGenerali.salvaSpot(dato);
								
							}
							
						break;
						
						
						case 432:
							if(fq.trim().length()>4 && fq.trim().substring(0,3).equals("432")){
								d+=String.format("%-15s", tp);
								tp=dato.substring(26,38);
								d+=String.format("%-15s", tp);
								tp=dato.substring(39,69);
								d+=String.format("%-30s", tp);
								tp=dato.substring(70,75);
								d+=String.format("%-5s", tp);
								dato=d;
								clientPacket.list.add(dato,0);
								procedureGenerali.salvaSpot(dato);
								
							}
							
						break;
						
						case 0:
							System.out.println(tp);
							d+=String.format("%-15s", tp); // frequenza
							tp=dato.substring(26,38);  // corrispondente
							System.out.println(tp);
							d+=String.format("%-15s", tp);
							tp=dato.substring(39,69);  // commento
							System.out.println(tp);
							d+=String.format("%-30s", tp);
							tp=dato.substring(70,75);  // UTC
							System.out.println(tp);
							d+=String.format("%-5s", tp);
							dato=d;
							clientPacket.list.add(dato,0);
							procedureGenerali.salvaSpot(dato);
							break;
						}
							
					}else
						
					clientPacket.list.add(dato,0);
					dato="";
				}
			}
			// the cluster closed the connection: the outer loop connects again
			if(c == -1) break;
			}catch (IOException e) {
				// A read error ends run completely, with no reconnect and no closing notice; the
				// socket is closed.
				try {
					socket.close();
				} catch (IOException e1) {
				}
				return;
				
			}
			
			
			}
		
		// The notice is shown only when the stop was requested and the socket is still open.
		if(stopThread == true && !socket.isClosed()){
			clientPacket.list.add("Connessione chiusa!", 0);
		}			
			try {
				socket.close();
			} catch (IOException e) {
			}
		
		}
		
	}
	
		
	   
	
	  /**
	   * Each call flips the stop flag, so a second call clears a pending stop.
	   */
	  public void stopRunning()
	  {
	     if(stopThread==true)
	     {
	    	 stopThread = false;
	     }
	     else
	     stopThread = true;
	  }

	/**
	 * filtro 0 asks for the plain spot list, and 1, 2 and 3 ask for the last 10 spots on 6m, 2m
	 * and 70cm. Any other value sends nothing.
	 */
	public void shDx(int filtro) {
		if(stopThread != true){
		switch(filtro){
		
		case 0:
			w.print("SH/DX\r\n");
			w.flush();
			break;

		case 1: // filtro 50
			
			w.print("SH/DX/10 on 6m\r\n");
			w.flush();
			break;
			
		case 2: // filtro 144
			
			w.print("SH/DX/10 on 2m\r\n");
			w.flush();
			break;
			
		case 3: // filtro 432
			
			w.print("SH/DX/10 on 70cm\r\n");
			w.flush();
			break;
			
		}
		}
		
	}


	/**
	 * A CR LF terminator is added to the text, and nothing is sent while a stop is pending.
	 */
	public void Send(String testo) {
		if(stopThread != true){
		w.print(testo+"\r\n");
		w.flush();
		}
	}


	/**
	 * While a stop is pending the request is ignored and the previous filter stays in effect.
	 */
	public void freqFilter(int da) {
		if(stopThread != true)
		freq=da;
		
	}

	
	
}
