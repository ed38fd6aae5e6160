package dalvolia.app3;

import java.util.Calendar;
import java.util.Date;

/**
 * A check code packs a point id and the seconds since local midnight, January 1 of the payment's
 * year: value = pointId * 100000000 + seconds. Decoding takes the current year.
 */
public class PaymentCheckCode
{
   int number = 100000000;
   public long value;
   
   public PaymentCheckCode ()
   {
   }
   
   public PaymentCheckCode (long checkCode)
   {
      value = checkCode;
   }

   public PaymentCheckCode (String checkCode)
   {
      // A non-numeric string throws NumberFormatException.
      value = Long.parseLong(checkCode);
   }

	public long Generate(Date paymentDate, int pointId) {
		// Формируем дату платежа
		Calendar paymentCal = Calendar.getInstance();
		paymentCal.setTime(paymentDate);
		paymentCal.set(Calendar.MILLISECOND, 0);

		// Формируем дату отсчета
		Calendar baseCal = Calendar.getInstance();
		// The base is January 1 of the payment's own year.
		baseCal.set(Calendar.DATE, 1);
		baseCal.set(Calendar.MONTH, 0);
		baseCal.set(Calendar.YEAR, paymentCal.get(Calendar.YEAR));
		baseCal.set(Calendar.HOUR_OF_DAY, 0);
		baseCal.set(Calendar.MINUTE, 0);
		baseCal.set(Calendar.SECOND, 0);
		baseCal.set(Calendar.MILLISECOND, 0);

		// Получаем время от 1-го января в секундах
		int secondsPast = (int) ((paymentCal.getTime().getTime() - baseCal
				.getTime().getTime()) / 1000);

		// Example: pointId 42, 3600 seconds in, gives 4200003600. A year holds at most 31,622,400
		// seconds, so seconds stay below number. The cast keeps the multiply in long.
		value = (long) pointId * number + secondsPast;

		return value;
	}

   public int GetPointId ()
   {
      // Integer division recovers the point id, e.g. 4200003600 / 100000000 = 42.
      return (int)(value / number);
   }

	public Date GetDate() {
		// Decoding also uses the current year, so a code from an earlier year decodes into this
		// year.
		int secondsPast = (int) (value % number);

		// Формируем дату отсчета
		Calendar baseCal = Calendar.getInstance();
		baseCal.set(Calendar.DATE, 1);
		baseCal.set(Calendar.MONTH, 0);
		baseCal.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
		baseCal.set(Calendar.HOUR_OF_DAY, 0);
		baseCal.set(Calendar.MINUTE, 0);
		baseCal.set(Calendar.SECOND, 0);
		baseCal.set(Calendar.MILLISECOND, 0);

		Date date = new Date();
		date.setTime((secondsPast + baseCal.getTime().getTime() / 1000L) * 1000L);
		return date;
	}

   public String GetFormattedDate ()
   {
      // Формируем дату
      int secondsPast = (int)(value % number);
   
      // Формируем дату отсчета
      Calendar baseCal = Calendar.getInstance();
      baseCal.set(Calendar.DATE, 1);
      baseCal.set(Calendar.MONTH, 0);
      baseCal.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR)); 
      baseCal.set(Calendar.HOUR_OF_DAY, 0);           
      baseCal.set(Calendar.MINUTE, 0);
      baseCal.set(Calendar.SECOND, 0);
      baseCal.set(Calendar.MILLISECOND, 0);   
   
      Date date = new Date();
      date.setTime((secondsPast + baseCal.getTime().getTime() / 1000L) * 1000L);   
      
      Calendar cal = Calendar.getInstance();
      cal.setTime(date);
      
      StringBuffer sb = new StringBuffer();
      
      int day = cal.get(Calendar.DAY_OF_MONTH);
      sb.append(numberToString(day));
      sb.append(".");
      int month = cal.get(Calendar.MONTH) + 1;
      sb.append(numberToString(month));
      sb.append(".");
      sb.append(cal.get(Calendar.YEAR));
      sb.append(" ");
      int hour = cal.get(Calendar.HOUR_OF_DAY);
      sb.append(numberToString(hour));
      sb.append(":");
      int minute = cal.get(Calendar.MINUTE);
      sb.append(numberToString(minute));
      sb.append(":");
      int second = cal.get(Calendar.SECOND);
      sb.append(numberToString(second));
   
      return sb.toString();
   }

   private String numberToString(int value)
   {
      String valStr = Integer.toString(value);
      // Pads to two digits, e.g. 7 becomes "07".
      if (value < 10) valStr = "0" + valStr;
      return valStr;
   }
}
