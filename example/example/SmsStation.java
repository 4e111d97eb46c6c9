// The example start: builds a station holding the sms module's parts and starts it the way a station
// does, the licence step first. Usage: SmsStation [portName]
package example;

import com.tridium.sms.BSms;
import com.tridium.sms.BSmsService;
import com.tridium.sms.alarm.BSmsAlarmAcknowledger;
import com.tridium.sms.alarm.BSmsRecipient;
import com.tridium.sms.serial.BSerialSmsTransport;

import javax.baja.alarm.BAlarmService;
import javax.baja.serial.BSerialPortService;
import javax.baja.status.BStatusString;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;

/**
 * Builds the component tree that main and the tests share; each caller then picks either the full
 * station start or the component start alone.
 */
public final class SmsStation
{
  /**
   * The recipient, the BSms and the tests all use this number. The operator's cell number has the
   * same digits with a space and a dash, and AlarmTest expects an ack sent from this number to be
   * credited to that operator.
   */
  public static final String PHONE = "+15550100";

  /** The station: the services, an acknowledger fed by the service's received topic, and a BSms. */
  public static BStation build(String portName)
  {
    BStation station = new BStation();
    BComponent services = new BComponent();
    station.add("Services", services);

    BSmsService sms = new BSmsService();
    ((BSerialSmsTransport)sms.getTransport()).getSerialPortConfig().setPortName(portName);
    services.add("SmsService", sms);
    services.add("SerialPortService", new BSerialPortService());

    BUserService users = new BUserService();
    BUser user = new BUser();
    user.setCellPhoneNumber("+1 555-0100");
    users.add("operator", user);
    services.add("UserService", users);

    BAlarmService alarms = new BAlarmService();
    BSmsRecipient recipient = new BSmsRecipient();
    recipient.setPhoneNumbers(new BStatusString(PHONE));
    alarms.add("SmsRecipient", recipient);
    services.add("AlarmService", alarms);

    BSmsAlarmAcknowledger ack = new BSmsAlarmAcknowledger();
    station.add("SmsAlarmAcknowledger", ack);
    // Each message fired on the service's received topic runs the acknowledger's received action,
    // which is how texts read from the modem reach it.
    ack.linkTo("link", sms, BSmsService.received, BSmsAlarmAcknowledger.received);

    BSms bsms = new BSms();
    bsms.setPhoneNumbers(new BStatusString(PHONE));
    station.add("Sms", bsms);
    return station;
  }

  public static void main(String[] args) throws Exception
  {
    BStation station = build(args.length > 0 ? args[0] : "none");
    // Unlike startComponents, the full start runs the licence step; StationStartTest shows that an
    // unlicensed service is left in fatal fault.
    station.startStation();
    for (Object s : ((BComponent)station.get("Services")).getChildren(BAbstractService.class))
    {
      BAbstractService service = (BAbstractService)s;
      System.out.println(service.getName() + " " + service.getStatus()
        + (service.isFatalFault() ? " fatal fault: " + service.getFaultCause() : ""));
    }
    Runtime.getRuntime().addShutdownHook(new Thread(station::stopStation));
    // The station stops only through the shutdown hook, and joining the current thread keeps main
    // blocked until the JVM exits.
    Thread.currentThread().join();
  }
}
