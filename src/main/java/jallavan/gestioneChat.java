package jallavan;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Reader thread for the chat server: connects (a failed attempt is repeated every 5 seconds),
 * then reads lines until stopThread is set or the server closes, routing each line to the chat,
 * cluster, user-list and spot stores.
 */
public class gestioneChat implements Runnable {
		private volatile boolean stopThread=false;
		public BufferedReader	in;
		public PrintWriter		out;
		public int freq;
		public boolean flRun=false;
		public static String listaUser=" ";

	public void run() {
		Socket socket=null;
		// flRun is never set here, so after a stop this loop keeps running and reconnects once
		// stopThread is cleared again.
		while (!flRun){
				if (!stopThread) {
												
					try {
						socket = new Socket(System.getProperty("chat.host", "www.on4kst.info"), 23000);
						out = new PrintWriter ( socket.getOutputStream(),true);	// crea un oggetto di scrittura sul socket
						in = new BufferedReader(new InputStreamReader(socket.getInputStream() ) );
						// Login is sent as two CRLF-terminated lines, call first and password
						// second, right after connecting.
						out.print(procedureGenerali.userCall+"\r\n");
	            out.flush();
	            out.print(procedureGenerali.pwd+"\r\n");
	            out.flush();
			     } catch (UnknownHostException e1) {
	            e1.printStackTrace();
	             try {
					procedureGenerali.salvaLog("GestioneChat - run - step 1: " + e1.getClass().getName() + " : " + e1.getMessage());
					} catch (IOException e) {
					e.printStackTrace();
				}
	            procedureGenerali.pausa(5000); // nuovo tentativo
	            continue;
	        } catch (IOException e1) {
	            e1.printStackTrace(); 
	             try {
					procedureGenerali.salvaLog("GestioneChat - run - step 2: " + e1.getClass().getName() + " : " + e1.getMessage());
				} catch (IOException e) {
					e.printStackTrace();
				}
	            procedureGenerali.pausa(5000); // nuovo tentativo
	            continue;
	        }
					
					
			}//fine stopRun
			
			// A failed connect above is tried again after 5 seconds, so the read starts only
			// on a connected socket.
			while (!stopThread) {
					String tmp="";
					String dato="";
					String tp="";
					try {
							int c=0;
								// Reads one char at a time and builds a line until "\n";
								// stopThread is checked only between chars, so a blocked read
								// holds the thread until data arrives or the socket closes.
								while ((c = in.read())!=-1 && !stopThread) {
								tmp=String.valueOf((char) c );
									dato+=tmp;
								if(tmp.equals("\n")){
										dato=dato.trim();
									clientChat.msgChat.add(dato,0);
									// Lines of 2 chars or fewer skip parsing but still reach the
									// user list and the spot file below.
									if (dato.trim().length()>2) {
										if (dato.substring(0, 2).equals("DX")) {
											// Shorter cluster lines give a shorter or empty tp.
											tp=dato.substring(Math.min(6, dato.length()), Math.min(12, dato.length()));
											tp=tp.trim();
											clientChat.msgCluster.add(dato,0);
										}else{
											// Looks at the first 6 chars, or the whole of a shorter line.
											if(dato.substring(0, Math.min(6, dato.length())).indexOf("Z")<5 && clientChat.attCon){
												if( dato.indexOf("chat>")!=-1){
													// le righe "chat>" non sono elaborate
												}
												else{
													tp=dato.trim();
													int p=dato.indexOf(">");
													if(p!=-1){
														String[] da=tp.split(" ");
														// tp keeps the text between the first char and ">",
														// then is cut after its first "Z"; if there is no
														// "Z", indexOf is -1 and the whole text is kept.
														tp=dato.substring(1, p+1);
														p=tp.indexOf("Z");
														tp=tp.substring(p+1, tp.length());
														p=dato.indexOf(">");
														String tc=dato.substring(p+1, dato.length());
														// Lines that mention our own call as sender or in
														// the text go to mod_1 instead of the public table.
														if(tc.toUpperCase().trim().indexOf(procedureGenerali.userCall)==-1 && tp.toUpperCase().trim().indexOf(procedureGenerali.userCall)==-1){
															int pp=tc.indexOf("(");
															int po=tc.indexOf(")");
															if(pp!=-1 && po!=-1){
																// The text between "(" and ")" is read, but ft is
																// not used afterwards.
																String ft=tc.substring(pp+1,tc.indexOf(")"));
																// With filtro 1 only calls with no log entries are
																// shown, though every spot is still stored.
																if(procedureGenerali.filtro!=1){
																	// da[1] is the second space-separated word of the
																	// line; a line with no space throws
																	// ArrayIndexOutOfBoundsException here.
																	String yC=procedureGenerali.cercaCall(da[1].trim());
																	if(yC!=null){
																		int di=procedureGenerali.calcolaDistanza(procedureGenerali.locator, yC);
																		// maxQrb 0 means no distance limit.
																		if(procedureGenerali.maxQrb>0){
																			if(procedureGenerali.maxQrb>di){
																				clientChat.mod.insertRow(0 ,new Object[] {tp.trim(),tc.trim(),da[0].trim()} ); // aggiunge una nuova riga
																				String chatSp=tp.trim()+"£"+tc.trim()+"£"+da[0].trim();
																				procedureGenerali.inserisciSpot(chatSp);
																			}//fine max qrb [ndi]
																		}else{
																		clientChat.mod.insertRow(0 ,new Object[] {tp.trim(),tc.trim(),da[0].trim()} ); // aggiunge una nuova riga
																		String chatSp=tp.trim()+"£"+tc.trim()+"£"+da[0].trim();
																		procedureGenerali.inserisciSpot(chatSp);
																		}//fine maxqrb
																	}else{ //non c'e' il locatore
																	String newLoc=procedureGenerali.trovaLocatore(da[1].trim()); //se non trova call su dxcc
																	if(newLoc!=null){
																		int di=procedureGenerali.calcolaDistanza(procedureGenerali.locator, newLoc);
																		if(procedureGenerali.maxQrb>0){
																			if(procedureGenerali.maxQrb>di){
																				// Calls located only through the dxcc table are
																				// added to callList with no name field; cercaNome
																				// gives "" for them.
																				procedureGenerali.callList.add(da[1].trim()+"@"+newLoc);
																				procedureGenerali.aggCallOnline(da[1].trim(), newLoc);
																				procedureGenerali.aggiornaUser();
																				clientChat.mod.insertRow(0 ,new Object[] {tp.trim(),tc.trim(),da[0].trim()} ); // aggiunge una nuova riga
																				String chatSp=tp.trim()+"£"+tc.trim()+"£"+da[0].trim();
																				procedureGenerali.inserisciSpot(chatSp);
																			}
																		}//fine maxQrb 
																	}
																	}
																}else{//c'e il filtro per i contest
																	int di=procedureGenerali.verificaCallContest(da[1].trim());
																	 if(di==0){
																		 clientChat.mod.insertRow(0 ,new Object[] {tp.trim(),tc.trim(),da[0].trim()} ); // aggiunge una nuova riga
																		 String chatSp=tp.trim()+"£"+tc.trim()+"£"+da[0].trim();
																		 procedureGenerali.inserisciSpot(chatSp);
																	 }//fine filtro contest
																	 else{
																		 String chatSp=tp.trim()+"£"+tc.trim()+"£"+da[0].trim();
																		 procedureGenerali.inserisciSpot(chatSp);
																	 }
																}//fine se c'e qualche filtro
															}else{ // caso che ci sia un messaggio senza un party
																clientChat.mod.insertRow(0 ,new Object[] {tp.trim(),tc.trim(),da[0].trim()} ); // aggiunge una nuova riga
																String chatSp=tp.trim()+"£"+tc.trim()+"£"+da[0].trim();
																procedureGenerali.inserisciSpot(chatSp);
															}	
														}else{ //i messaggi indirizzati solo a me
															clientChat.mod_1.insertRow(0 ,new Object[] {tp.trim(),tc.trim(),da[0].trim()} ); // aggiunge una nuova riga
															String chatSp=tp.trim()+"£"+tc.trim()+"£"+da[0].trim();
															String yC=procedureGenerali.cercaCall(da[1].trim());
															if(yC==null){
																String newLoc=procedureGenerali.trovaLocatore(da[1].trim()); //se non trova call su dxcc
																if(newLoc!=null){
																	procedureGenerali.callList.add(da[1].trim()+"@"+newLoc);
																	clientChat.newCall.add(da[1].trim()+" - "+newLoc);
																	procedureGenerali.aggCallOnline(da[1].trim(), newLoc);
																}
															}
															procedureGenerali.inserisciSpot(chatSp);
													}
												}//fine not chat
											}
											}else{
											clientChat.msgChat.add(dato,0);
										}
										}
									}
									// While ricaricaCall has userFl set, every line is joined into
									// listaUser with "@" between entries.
									if (clientChat.userFl) {
									listaUser+=dato.trim()+"@";	
									}
									procedureGenerali.salvaSpot(dato);
									dato="";
								}//fine "\n" if
							}// fine lettura socket
							if (c == -1) { // il server ha chiuso: fine come per un errore di lettura
								socket.close();
								return;
							}
						} catch (IOException e) {
							// A socket closed from another thread gives an IOException and the
							// thread ends through this return, closing the socket.
							try {
								socket.close();
							} catch (IOException e1) {
							}
							if(e.getMessage()!=null){
								 try {
									 procedureGenerali.salvaLog("GestioneChat - run - step 3: " + e.getClass().getName() + " : " + e.getMessage());
								} catch (IOException e1) {
									e1.printStackTrace();
								}
							}
							return;
						}
				} //fine lettura dati STOP ENABLE
				// Reached after a stop, on the socket of the last connect.
				if (stopThread && !socket.isClosed()) { //chiude il socket
					System.out.print("Connessione chiusa");
					try {
							socket.close();
						} catch (IOException e) {
						
					}
					
				}
		} //fine ciclo thread
			
	}	// fine run

	/**
	 * Toggles the flag, so one call stops and the next call lets run() go on again.
	 */
	public void stopRunning() { //start-stop esecuzione chat
				if (stopThread) {
					stopThread=false;
				} else {
					stopThread=true;
				}
	}
	public void shDx() { //sh dx
				if (!stopThread) {
					out.print("SH/DX"+"\r\n");
					out.flush();
				}
	}
	public void Send(String testo) { // send comando 
				if (!stopThread && out != null) { // senza call il thread non parte e out resta null
					out.print(testo+"\r\n");
					out.flush();
				}
	}
								
	public void login(String testo) {
	}
	public void stanza(String testo) {
		if (!stopThread) {
			out.print(testo+"\r\n");
			out.flush();
		}
	}
		
	/**
	 * The value is kept only while the thread is running.
	 */
	public void freqFilter(int da){ // imista la frequenza di ricerca
		if (!stopThread) {
			freq=da;
		}
	}
	/**
	 * Sends the user list command and collects replies for 800 ms; lines after that window are not
	 * added to the list.
	 */
	public void ricaricaCall(){
		listaUser="";
		Send("/SH US");
		clientChat.userFl=true;
		 try {
			   Thread.sleep( 800 );
			} catch (InterruptedException e) {}
		clientChat.userFl=false;
		procedureGenerali.aggiornaUser();
	}
} // fine classe
