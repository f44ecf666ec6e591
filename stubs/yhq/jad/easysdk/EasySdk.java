// Stand-in for the EasySdk provisioning library, which no registry here serves; only the members
// this project calls. It records what it is given and sends nothing.
package yhq.jad.easysdk;

public class EasySdk {
	public byte[] data;
	public boolean running;

	public void Start(byte[] data, int length) {
		this.data = java.util.Arrays.copyOf(data, length);
		running = true;
	}

	public void Stop() {
		running = false;
	}
}
