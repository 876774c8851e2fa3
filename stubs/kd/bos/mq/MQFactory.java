/*
 * Stands in for the host's kd.bos.mq.MQFactory: publishers onto message queues. The stand-in keeps
 * each queue's messages in order ("region/queue"), for a driver to read.
 */
package kd.bos.mq;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MQFactory {
    private static final MQFactory INSTANCE = new MQFactory();
    private static final Map<String, List<Object>> QUEUES = new ConcurrentHashMap<>();

    public static MQFactory get() {
        return INSTANCE;
    }

    public static List<Object> messages(String region, String queue) {
        return QUEUES.computeIfAbsent(region + "/" + queue, key -> new CopyOnWriteArrayList<>());
    }

    public static void reset() {
        QUEUES.clear();
    }

    public MessagePublisher createSimplePublisher(String region, String queue) {
        List<Object> messages = messages(region, queue);
        return new MessagePublisher() {
            @Override
            public void publish(Object message) {
                messages.add(message);
            }

            @Override
            public void close() {
            }
        };
    }
}
