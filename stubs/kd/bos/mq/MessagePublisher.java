/* Stands in for the host's kd.bos.mq.MessagePublisher: sends messages to one queue. */
package kd.bos.mq;

public interface MessagePublisher {
    void publish(Object message);

    void close();
}
