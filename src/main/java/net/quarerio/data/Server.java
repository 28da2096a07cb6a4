/*
 * Holds one server entry; the constructor takes its arguments in the order name, type, level,
 * host, port.
 */
package net.quarerio.data;

public class Server {
	public int type, port, level;
	public String name, host;

	public Server(String n, int t, int l,String h, int p) {
		name=n;
		type=t;
		level=l;
		host=h;
		port=p;
	}
}
