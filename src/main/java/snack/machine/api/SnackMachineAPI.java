package snack.machine.api;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.apache.log4j.Logger;

import snack.machine.model.Answer.Answer;
import snack.machine.model.Answer.ResNumCntAnswer;
import snack.machine.model.Answer.SnackInfoAnswer;
import snack.machine.model.Answer.StatusSMAnswer;
import snack.machine.model.Message;
import snack.machine.model.code.Command;
import snack.machine.utils.Converter;

/**
 * 
 * API для работы с торговыми автоматами. SnackMachineAPI предоставляет
 * методы для выполнения команд автомата через сервис bridge.
 */
public class SnackMachineAPI {

	private String host;
	private int port;
	private Socket socket = null;
	private Logger log = Logger.getLogger("snack-machine");

	/**
	 * Создать SnackMachineAPI, используя заданный хост и порт сервиса bridge
	 */
	public SnackMachineAPI(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * Подключится к bridge
	 * 
	 * @throws IOException
	 */
	public void connect() throws IOException {
		// A fresh Socket every call; any earlier socket is closed first.
		closeSocket();
		socket = new Socket();
		log.info("Open connection");
		log.info("Old socket timeout=" + socket.getSoTimeout());
		// The timeout is set before connect so every later blocking read gives up after 120 s with
		// an InterruptedIOException instead of hanging.
		socket.setSoTimeout(120 * 1000); // ставим вручную таймаут в 2 минуты
		log.info("New socket timeout=" + socket.getSoTimeout());
		// Connecting itself may take at most 2000 ms.
		socket.connect(new InetSocketAddress(host, port), 2000);
		log.info("New socket timeout=" + socket.getSoTimeout());
	}

	public boolean closeSocket() {
		if (socket != null) {
			try {
				log.info("Close connection");
				socket.close();
			} catch (IOException ex) {
				log.error(ex, ex);
			}
			// Reports the state after close, so a failed close can still return false.
			return socket.isClosed();
		} else {
			return true;
		}
	}

	/**
	 * Вернуть true, если есть соединение с локальным bridge.
	 * 
	 */
	public boolean isConnected() {
		return socket != null && socket.isConnected() && !socket.isClosed();
	}

	/**
	 * Отправить bridge запрос на получение статуса автомата.
	 * 
	 * @throws IOException
	 */
	public Answer getStatus() throws IOException {
		log.info("Request SM status");
		int reqCode = Command.GetStatusSM;
		int[] reqData = new int[0];
		byte[] request = prepareRequestBytes(reqCode, reqData);
		return run(new Message(reqCode,
				Command.getAnswerDataByteSize(reqCode), request));
	}

	/**
	 * Отправить bridge запрос на получение количества батончиков в выбранной
	 * ячейке.
	 * 
	 * snackNumber номер ячейки (кассеты)
	 * 
	 * @throws IOException
	 */
	public Answer getSnackCount(int snackNumber) throws IOException {
		log.info("Request count for snack #" + snackNumber);
		int reqCode = Command.GetSnackCount;
		int[] reqData = new int[] { snackNumber };
		byte[] request = prepareRequestBytes(reqCode, reqData);
		return run(new Message(reqCode,
				Command.getAnswerDataByteSize(reqCode), request));
	}

	/**
	 * Отправить bridge запрос на изменение количества батончиков в выбранной
	 * ячейке.
	 * 
	 * @param snackNumber
	 *            Номер ячейки.
	 * @param snackCount
	 *            Количество шоколадок для установки в выбранной ячейке.
	 * 
	 * @throws IOException
	 */
	public Answer setSnackCount(int snackNumber, int snackCount)
			throws IOException {
		log.info("Request for snack #" + snackNumber + " set count to "
				+ snackCount);
		int reqCode = Command.SetSnackCount;
		int[] reqData = new int[] { snackNumber, snackCount };
		byte[] request = prepareRequestBytes(reqCode, reqData);
		return run(new Message(reqCode,
				Command.getAnswerDataByteSize(reqCode), request));
	}

	/**
	 * Отправить bridge запрос на выдачу батончиков из автомата.
	 * 
	 * @param snackNumber
	 *            Номер ячейки.
	 * @param snackCount
	 *            Количество шоколадок для выдачи.
	 * 
	 * @return ответ автомата на команду выдачи батончиков.
	 * @throws IOException
	 */
	public Answer dispenseSnack(int snackNumber, int snackCount)
			throws IOException {
		log.info("Request for dispense " + snackCount + " of snack #"
				+ snackNumber);
		int reqCode = Command.DispenseSnack;
		int[] reqData = new int[] { snackNumber, snackCount };
		byte[] request = prepareRequestBytes(reqCode, reqData);
		return run(new Message(reqCode,
				Command.getAnswerDataByteSize(reqCode), request));
	}

	/**
	 * Unlike the other commands, here the machine speaks first: read its report, then send the 105
	 * request back as the acknowledgement.
	 */
	public Answer waitAndAnswerOnDispense() throws IOException {
		log.info("Wait request from SM on dispense snacks");		
		int reqCode = Command.DispenseResult;		
		byte[] answer = new byte[Command.getAnswerDataByteSize(reqCode)];		
		int[] reqData = new int[] {};
		byte[] request = prepareRequestBytes(reqCode, reqData);
		
		try {
			new DataInputStream(socket.getInputStream()).readFully(answer);
		} catch (InterruptedIOException ex) {
			log.error("Превышен лимит времени");
			log.error(ex, ex);			
			log.info("Устанавливаю в ответ ошибочный код");
			// On timeout byte 2 is set to 1 so the parsed answer carries an error result instead
			// of zeros.
			answer[2] = 1;
		}
		
		log.info("Answer for this request");
		socket.getOutputStream().write(request);
		socket.getOutputStream().flush();		
		
		//чистим поток
		log.info("Available: " + socket.getInputStream().available());
		// Leftover bytes are discarded so they are not read as the answer to the next request.
		if (socket.getInputStream().available() > 0) {
			socket.getInputStream().skip(socket.getInputStream().available());
		}
		
		Object[] res = transformAnswerBytesToObjects(reqCode, answer);
		return new ResNumCntAnswer(res);
	}

	/**
	 * Отправить bridge запрос на получение информации о выбранной ячейке.
	 * 
	 * @param snackNumber
	 *            Номер ячейки.
	 * 
	 * @throws IOException
	 */
	public Answer getSnackInfo(int snackNumber) throws IOException {
		log.info("Request for reciev info about snack #" + snackNumber);
		int reqCode = Command.GetSnackInfo;
		int[] reqData = new int[] { snackNumber };
		byte[] request = prepareRequestBytes(reqCode, reqData);
		return run(new Message(reqCode,
				Command.getAnswerDataByteSize(reqCode), request));
	}

	/**
	 * Strict request/response: the answer is read right after the request on the same stream, so
	 * callers must not share the socket concurrently.
	 */
	private Answer run(final Message request) throws IOException {
		return getResult(
				sendMessage(request.getRequest(), request.getAnswerBytesSize()),	request.getCommand());
	}

	/**
	 * Преобразовать запрос в поток байт и отправить его bridge.
	 * 
	 * @throws IOException
	 */
	public byte[] sendMessage(byte request[], int AnswerBytesSize)
			throws IOException {
		byte[] answer = new byte[AnswerBytesSize];

		log.info("Send message with command "
				+ Command.getString(request[0]));
		socket.getOutputStream().write(request);
		socket.getOutputStream().flush();
		log.debug("Request flushed bytes: " + Arrays.toString(request));

		new DataInputStream(socket.getInputStream()).readFully(answer);
		log.debug("Recived answer bytes: " + Arrays.toString(answer));
		return answer;
	}

	/**
	 * Преобразует массивы байт, пришедшие в ответ от bridge, в соответствующие
	 * объекты ответа. Из байт создаются, например, массивы String или int.
	 */
	private Answer getResult(byte[] answer, final int command)
			throws UnsupportedEncodingException {
		Object[] res = transformAnswerBytesToObjects(command, answer);
		log.debug("Transformed answer: " + Arrays.toString(res));

		// Unknown command codes yield null, so callers casting the result get a
		// NullPointerException later.
		switch (command) {
		case Command.GetStatusSM:
			return new StatusSMAnswer(res);
		case Command.GetSnackCount:
			return new ResNumCntAnswer(res);
		case Command.SetSnackCount:
			return new ResNumCntAnswer(res);
		case Command.DispenseSnack:
			return new ResNumCntAnswer(res);
		case Command.DispenseResult:
			return new ResNumCntAnswer(res);
		case Command.GetSnackInfo:
			return new SnackInfoAnswer(res);
		default:
			return null;
		}

	}

	/**
	 * Layout: [command, data byte size, data..., 0]. The array has requestSize+1 bytes and the
	 * last is always 0. A size of 2 means no data fields.
	 */
	private byte[] prepareRequestBytes(final int command,
			final int[] requestDataInts) {
		int[] requestDataFormat = Command.getRequestDataFormat(command);
		int requestSize = Command.getRequestSize(command);
		byte[] result = new byte[requestSize + 1];
		// A mismatch is only logged; the loop below may then index past requestDataInts.
		if (requestDataInts.length != requestDataFormat.length) {
			log.info(">>> requestDataInts.length: "
					+ requestDataInts.length);
			log.info(">>> requestDataFormat.length: "
					+ requestDataFormat.length);
		}
		int k = 0;
		result[0] = (byte) command;
		result[1] = (byte) Command.getRequestDataByteSize(command); 
		result[requestSize] = 0;

		if (requestSize == 2) {
			return result;
		}
		for (int i = 2; i < requestSize; i++) {
			// Format 1 writes one byte (truncating the int), format 2 writes two bytes from
			// Converter.toUInt8 and skips the extra position.
			if (requestDataFormat[k] == 1) {
				result[i] = (byte) requestDataInts[k];
			} else if (requestDataFormat[k] == 2) {
				result[i] = Converter.toUInt8(requestDataInts[k])[0];
				result[i + 1] = Converter.toUInt8(requestDataInts[k])[1];
				i++;
			}
			k++;
		}
		return result;
	}

	/**
	 * Преобразовывает ответ, полученный от bridge, в удобный для работы формат.
	 */
	private Object[] transformAnswerBytesToObjects(final int command,
			final byte[] ansBytes) throws UnsupportedEncodingException {
		int[] answerFormat = Command.getAnswerFormat(command);
		int answerSize = Command.getAnswerSize(command);
		Object[] result = new Object[answerSize];

		int answerByteIterator = 0;
		log.debug(">> answerSize=" + answerSize);
		log.debug("answerFormat=" + Arrays.toString(answerFormat));
		log.debug("ansBytes=" + Arrays.toString(ansBytes));
		for (int answerVarIterator = 0; answerVarIterator < answerSize; answerVarIterator++) {
			// Format 1 is a signed byte, so 0xFF becomes -1.
			if (answerFormat[answerVarIterator] == 1) {
				result[answerVarIterator] = new Integer(
						ansBytes[answerByteIterator]);
				answerByteIterator += 1;
			} else if (answerFormat[answerVarIterator] == 2) {
				result[answerVarIterator] = Converter.toUInt16(
						ansBytes[answerByteIterator],
						ansBytes[answerByteIterator + 1]);
				answerByteIterator += 2;
			} else if (answerFormat[answerVarIterator] == 8) {
				byte[] b = new byte[8];
				int j = 7;
				for (int y = 0; y < 8; y++) {
					b[j] = ansBytes[answerByteIterator + y];
					j--;
				}
				result[answerVarIterator] = ByteBuffer.wrap(b).getDouble();
				answerByteIterator += 8;
			} else if (answerFormat[answerVarIterator] == 50) {
				result[answerVarIterator] = new String(Arrays.copyOfRange(
						ansBytes, answerByteIterator, answerByteIterator + 50),
						"cp1251");
				answerByteIterator += 50;
			}
		}
		return result;
	}

}
