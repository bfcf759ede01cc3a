package com.ge.dspmicro.httptunnel.common;

import com.ge.dspmicro.httptunnel.HttpTunnelResources;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is a socket session that sends and receives packets of data to/from specific
 * socket connection as a part of its session. A sessionUUID is allocated to individual session.
 */
public class SocketSession implements Runnable {

	private static Logger _logger = LoggerFactory.getLogger(SocketSession.class);

    private static HttpTunnelResources _resources = HttpTunnelResources.getInstance();

	
	private boolean active;
	private Socket socket;
	private int socketPort;
	private OutputStream outStream;
	private InputStream inStream;
	private UUID socketSessionUuid;
	private LinkedBlockingQueue<byte[]> bufferQueue;
	private String tunnelingProtocol;
	private IHttpTunnelCallback callback;
    private String deviceId;

	public SocketSession(Socket socket, String tunnelingProtocol,
			IHttpTunnelCallback callback, String deviceId, int bufferSize) {
        // Each session made this way gets a fresh random UUID.
        this(socket, tunnelingProtocol, UUID.randomUUID(), callback, deviceId, bufferSize);
    }
	
	public SocketSession(Socket socket, String tunnelingProtocol, UUID socketSessionUuid,
			IHttpTunnelCallback callback, String deviceId, int bufferSize) {
		this.tunnelingProtocol = tunnelingProtocol;
        this.socketSessionUuid = socketSessionUuid;
		this.socket = socket;
        // Bounded queue: once bufferSize chunks wait unread, put in run blocks and socket reading
        // pauses until getData drains it. LinkedBlockingQueue rejects a capacity below 1.
        this.bufferQueue = new LinkedBlockingQueue<byte[]>(bufferSize);
        this.socketPort = this.socket.getLocalPort();
		this.deviceId = deviceId;
		this.callback = callback;

		// On failure the error is logged and the streams stay null; destroy checks each one for
		// null.
		try {
			outStream = this.socket.getOutputStream();
			inStream = this.socket.getInputStream();
		} catch (IOException e) {
			String errMsg = _resources.getString("SocketSession.socket.error", 
					Integer.toString(socketPort), this.socketSessionUuid, e.getMessage());
			_logger.error(errMsg);
		}
		
		this.active = true;
		
		String infoMsg = _resources.getString("SocketSession.create.session", this.tunnelingProtocol, 
		        this.socketSessionUuid, Integer.toString(socketPort), this.deviceId, Integer.toString(bufferSize));
		_logger.info(infoMsg);
	}

	/**
	 * Destroy the current session and terminates the socket connection
	 * 
	 */
	public void destroy() {
		// Cleared first, so the read thread, woken by the closing stream, treats the end of stream
		// or exception as a requested stop and does not report socketClosed.
		active = false;
		
		try {
			// Drops data not yet taken and frees space for a put blocked in run.
			bufferQueue.clear();
			if (inStream != null) {
				inStream.close();
				inStream = null;
			}
			if (outStream != null) {
				outStream.close();
				outStream = null;
			}
			if (socket != null) {
				socket.close();
				socket = null;
			}
		} catch (IOException e) {
			String errMsg = _resources.getString("SocketSession.destroy.session", 
					Integer.toString(socketPort), socketSessionUuid, e.getMessage());
			_logger.error(errMsg);
		}
		String infoMsg = _resources.getString("SocketSession.destroy.session", 
		        deviceId, socketSessionUuid.toString(), Integer.toString(socketPort));
		_logger.info(infoMsg);
	}

	/**
	 * This thread reads data from the socket stream. Read data
	 * from the socket stream into a buffer. If len is -1 then the current socket is
	 * closed, else if successful, the socket data is copied in queue and the
	 * thread continues to wait for data. If an exception is caught, it reports the
	 * socket as closed.
	 */
	@Override
	public void run() {
        if(_logger.isDebugEnabled()) {
            _logger.debug(_resources.getString("SocketSession.socketsession.started", socketSessionUuid.toString()));
        }
	    int dataLen = 0;
        try {
            // Reads up to 8192 bytes at a time; since the buffer is reused, each chunk is copied
            // to its exact length, e.g. a 100-byte read queues a 100-byte array.
            byte[] socketRead = new byte[8192];

			while ((active) && ((dataLen = inStream.read(socketRead)) != -1)) {
                byte[] queueArray = Arrays.copyOf(socketRead, dataLen);
                bufferQueue.put(queueArray);
            }
			// End of stream while still active means the peer closed, and only then is
			// socketClosed reported.
			if (active && dataLen == -1) {
                String infoMsg = _resources.getString("SocketSession.connection.close", Integer.toString(socketPort));
				_logger.info(infoMsg);
				callback.socketClosed(socketSessionUuid, deviceId);
			}
		} catch (IOException e) {
			if (active) {
	            String errMsg = _resources.getString("SocketSession.error.reading.stream", socketPort, socketSessionUuid, e.getMessage());
				_logger.error(errMsg);
				callback.socketClosed(socketSessionUuid, deviceId);
			}
		} catch (InterruptedException ie) {
			if (active) {
	            String errMsg = _resources.getString("SocketSession.error.adding.to.queue", socketSessionUuid, ie.getMessage());
                _logger.error(errMsg);
				callback.socketClosed(socketSessionUuid, deviceId);
			}
		}
        if(_logger.isDebugEnabled()) {
            _logger.debug(_resources.getString("SocketSession.socketsession.stopped", socketSessionUuid.toString()));
        }
	}

	/**
	 * This method reads data from the queue and returns a copy of the elements
	 * of queue read.
	 * If the data is not available on blocking queue, it waits for blocking queue
	 * data until a timeout is reached.
	 * 
	 * @return copy of data as array of bytes read from queue
	 */
	public byte[] getData() {
		
	    byte[] queueArray=null;
	
		try {
	    	// Waits up to BLOCKING_QUEUE_TIMEOUT seconds; null means no data arrived in that time
	    	// or the wait was interrupted.
	    	queueArray = getNextItem(bufferQueue);
	    } catch (InterruptedException e) {
            if (active) {
                String errMsg = _resources.getString("SocketSession.error.reading.from.queue", socketSessionUuid);
                _logger.error(errMsg);
            }
            return null;
        }

	    return queueArray;
	}

    protected byte[] getNextItem(LinkedBlockingQueue<byte[]> queue) throws InterruptedException {
        return queue.poll(HttpTunnelProperties.BLOCKING_QUEUE_TIMEOUT, TimeUnit.SECONDS);
    }
	/**
	 * This method writes the specified data to the socket
	 * output stream.
	 * 
	 * @param dataOut -
	 *            data packet
	 * 
	 */
	public void writeOut(byte[] dataOut) {

		try {
		    // Write failures are logged only while active and never reach the caller.
		    writeData(outStream, dataOut);
        } catch (IOException e) {
    		if (active) {
                String errMsg = _resources.getString("SocketSession.error.writing.to.stream", Integer.toString(socketPort));
    			_logger.error(errMsg);
    		}
		}
	}

    protected void writeData(OutputStream outputStream,
            byte[] data) throws IOException {
        outputStream.write(data);
    }

	/**
	 * This method gets the socket session uuid reference that is mapped to a
	 * particular session.
	 * 
	 * @return socket session uuid
	 */
	public UUID getSocketSessionUuid() {
		return socketSessionUuid;
	}
	
	/**
	 * This method gets registered tunnelingServiceProtocol for a particular device.
	 * 
	 * @return tunnelingServiceProtocol
	 */
	public String getTunnelingProtocol() {
		return tunnelingProtocol;
	}

}
