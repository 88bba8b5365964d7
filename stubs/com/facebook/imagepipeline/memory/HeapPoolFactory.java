package com.facebook.imagepipeline.memory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Replacement of Fresco 0.13's native byte-buffer memory, whose library can't load on a JVM: a
 * PoolFactory whose pooled byte buffers live on the Java heap. The launcher passes it to
 * ImagePipelineConfig.Builder.setPoolFactory when it initializes Fresco here.
 */
public class HeapPoolFactory extends PoolFactory {

    private final PooledByteBufferFactory mFactory = new PooledByteBufferFactory() {
        @Override
        public PooledByteBuffer newByteBuffer(int initialCapacity) {
            // This gives an empty buffer of size 0 whatever capacity is asked. Fresco's native
            // factory instead gives a buffer of the requested size.
            return new HeapOutputStream().toByteBuffer();
        }

        @Override
        public PooledByteBuffer newByteBuffer(InputStream inputStream) throws IOException {
            return newByteBuffer(inputStream, 0);
        }

        @Override
        public PooledByteBuffer newByteBuffer(byte[] bytes) {
            return new HeapByteBuffer(bytes.clone(), bytes.length);
        }

        @Override
        public PooledByteBuffer newByteBuffer(InputStream inputStream, int initialCapacity) throws IOException {
            HeapOutputStream out = new HeapOutputStream();
            byte[] buffer = new byte[16 * 1024];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteBuffer();
        }

        @Override
        public PooledByteBufferOutputStream newOutputStream() {
            return new HeapOutputStream();
        }

        @Override
        public PooledByteBufferOutputStream newOutputStream(int initialCapacity) {
            return new HeapOutputStream();
        }
    };

    public HeapPoolFactory() {
        super(PoolConfig.newBuilder().build());
    }

    @Override
    public PooledByteBufferFactory getPooledByteBufferFactory() {
        return mFactory;
    }

    private static class HeapOutputStream extends PooledByteBufferOutputStream {
        private final ByteArrayOutputStream mBytes = new ByteArrayOutputStream();

        @Override
        public void write(int b) {
            mBytes.write(b);
        }

        @Override
        public void write(byte[] b, int off, int len) {
            mBytes.write(b, off, len);
        }

        @Override
        public PooledByteBuffer toByteBuffer() {
            return new HeapByteBuffer(mBytes.toByteArray(), mBytes.size());
        }

        @Override
        public int size() {
            return mBytes.size();
        }
    }

    private static class HeapByteBuffer implements PooledByteBuffer {
        private byte[] mBytes;
        private final int mSize;

        HeapByteBuffer(byte[] bytes, int size) {
            mBytes = bytes;
            mSize = size;
        }

        @Override
        public synchronized int size() {
            ensureValid();
            return mSize;
        }

        @Override
        public synchronized byte read(int offset) {
            ensureValid();
            return mBytes[offset];
        }

        @Override
        public synchronized void read(int offset, byte[] buffer, int bufferOffset, int length) {
            ensureValid();
            System.arraycopy(mBytes, offset, buffer, bufferOffset, length);
        }

        @Override
        public long getNativePtr() {
            // Fresco's native buffers return the address of their memory here; this heap buffer
            // throws instead.
            throw new UnsupportedOperationException("heap buffer has no native pointer");
        }

        @Override
        public synchronized void close() {
            mBytes = null;
        }

        @Override
        public synchronized boolean isClosed() {
            return mBytes == null;
        }

        private void ensureValid() {
            if (mBytes == null) {
                throw new ClosedException();
            }
        }
    }
}
