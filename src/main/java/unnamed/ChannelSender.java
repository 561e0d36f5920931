/*
 * Contract for sending a Message with a continuation and exposing its MessageChannel.
 */
package unnamed;

public interface ChannelSender {
    Object send(Message message, Continuation continuation);

    MessageChannel getChannel();
}
