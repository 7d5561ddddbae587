/*
 * Declares the operations a transfer backend supplies: opening or starting a transfer, reading
 * chunks at an offset, querying status and closing the handle.
 */
package unnamed;

import java.io.IOException;

public interface TransferGateway {

  TransferHandle openTransfer(String name, ConfigFile config);

  TransferHandle startTransfer(
          ConfigFile config,
          String name,
          TransferOptions options,
          long offset);

  /**
   * Only this method declares checked exceptions, for I/O or transfer failures while reading.
   */
  TransferChunk readChunk(
          TransferHandle handle,
          ConfigFile config,
          int size,
          long offset)
          throws IOException, TransferException;

  TransferStatus getStatus(
          TransferHandle handle,
          long position,
          String name);

  void closeTransfer(TransferHandle handle);

}
